/*
 * Animated short-lived entity. Each attach call adds GRAVITY to z, moves x and y back by
 * GameScreen2.friction and counts down lifeFrames. Every second call it steps frame through 1, 2,
 * 1, 0 and then repeats. getState reports the size given at construction.
 */
package unnamed;

public final class Spark
extends Vec3
implements Entity {
    private boolean alive = true;
    private int lifeFrames = 300;
    /**
     * Five units in the 16.16 fixed-point format Vec3 uses.
     */
    private static final int GRAVITY = 5 << 16;
    private int size = 16;
    public short frame = 0;
    private short frameStep = 1;
    private int tickCount = 0;

    public Spark() {
    }

    public Spark(int size, Vec3 position) {
        this();
        this.size = size;
        this.copyFrom(position);
        this.frame = 0;
        this.frameStep = 1;
        this.tickCount = 0;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final void attach(ObjectList manager) {
        this.offset3(0, 0, GRAVITY);
        // The post-decrement means alive turns false on the 302nd call.
        if (this.lifeFrames-- < 0) {
            this.alive = false;
        }
        this.x -= GameScreen2.friction;
        this.y -= GameScreen2.friction;
        // advance the animation frame every second tick, bouncing between frames
        if (++this.tickCount <= 1) return;
        this.tickCount = 0;
        this.frame = (short)(this.frame + this.frameStep);
        // Past 2 the step reverses at frame 1, and below 0 it turns forward again at frame 1, so
        // frames bounce between 0 and 2.
        if (this.frame > 2) {
            this.frame = 1;
            this.frameStep = -1;
            return;
        }
        if (this.frame >= 0) return;
        this.frame = 1;
        this.frameStep = 1;
    }

    public final int getState() {
        return this.size;
    }

    public final boolean isActive() {
        return true;
    }
}
