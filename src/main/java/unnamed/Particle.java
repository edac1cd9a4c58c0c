/*
 * A point copied from a given position and tagged with a slot index; it always reports alive and
 * active, does nothing when attached, and returns a constant 16384 as its state.
 */
package unnamed;

public final class Particle
extends Vec3
implements Entity {
    private int mass = 16384;
    public int slot;

    public Particle() {
    }

    public Particle(Vec3 position, int cellIndex) {
        this();
        this.copyFrom(position);
        this.slot = cellIndex;
    }

    public final boolean isAlive() {
        return true;
    }

    public final void attach(ObjectList manager) {
    }

    public final int getState() {
        return this.mass;
    }

    public final boolean isActive() {
        return true;
    }
}
