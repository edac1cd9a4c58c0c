/*
 * Mutable integer 3-vector whose dot and length methods treat components as 16.16 fixed point. The
 * set, add, subtract and offset helpers change this object in place and return nothing, and their
 * XY variants leave z untouched.
 */
package unnamed;

public class Vec3 {
    /**
     * One array shared by all instances; only its first three slots are written.
     */
    private static final int[] scratch = new int[4];
    public int x;
    public int y;
    public int z;

    public Vec3() {
    }

    public Vec3(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Vec3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vec3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    /**
     * The array needs at least three elements.
     */
    public Vec3(int[] values) {
        this.x = values[0];
        this.y = values[1];
        this.z = values[2];
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void copyXY(Vec3 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void copyFrom(Vec3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void add(Vec3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    public final void offset(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final void offset3(int dx, int dy, int dz) {
        this.x += dx;
        this.y += dy;
        this.z += dz;
    }

    public final void subtractXY(Vec3 other) {
        this.x -= other.x;
        this.y -= other.y;
    }

    public final void subtract(Vec3 other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
    }

    // returns a shared array, overwritten by the next call
    public final int[] getBounds() {
        scratch[0] = this.x;
        scratch[1] = this.y;
        scratch[2] = this.z;
        return scratch;
    }

    public static final int dotXY(Vec3 a, Vec3 b) {
        // Products are taken in long and shifted back by 16, so 2.0 (131072) dotted with 3.0
        // (196608) gives 6.0 (393216).
        return (int)((long)a.x * (long)b.x >> 16) + (int)((long)a.y * (long)b.y >> 16);
    }

    public final int lengthXY() {
        // The squared length is cut to its integer part before GameScreen2.isqrt, and the result
        // is shifted back to 16.16, so the fractional part is dropped. For (3, 4) in 16.16 the
        // argument is 25.
        return GameScreen2.isqrt(((long)this.x * (long)this.x >> 16) + ((long)this.y * (long)this.y >> 16) >> 16) << 16;
    }

    public final int length() {
        return GameScreen2.isqrt(((long)this.x * (long)this.x >> 16) + ((long)this.y * (long)this.y >> 16) + ((long)this.z * (long)this.z >> 16) >> 16) << 16;
    }
}
