/*
 * A Vec3 position that also carries an integer layer.
 */
package unnamed;

public final class Marker extends Vec3 {
    public int layer;
}
