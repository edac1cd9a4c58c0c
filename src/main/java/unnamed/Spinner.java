/*
 * The player's vehicle: held direction keys become a move each frame, the parent class applies it,
 * and the result drives a walking animation. onSelected and onCancel keep keysHeld current, attach
 * turns it into pendingMove, and phase cycles through frames while the spinner moves.
 */
package unnamed;

public final class Spinner extends Vehicle implements StateListener
{
    private static int[][] pushTable;
    public static final int[] angleTable;
    public int facing;
    private boolean[] keysHeld;
    private Vec3 offset;
    public short phase;
    /** Set, the camera leads along the heading; clear, along a launcher's aim under it. */
    public boolean noAngle;
    private short phaseStep;
    private int frameCounter;
    
    static {
        Spinner.pushTable = new int[][] { LevelData.pushRules[2] };
        angleTable = new int[] { 0, 180 << 16, 1 << 16, 1 << 16, 90 << 16, 135 << 16, 45 << 16, 90 << 16, 270 << 16, 225 << 16, 315 << 16, 270 << 16, 1 << 16, 1 << 16, 1 << 16, 0 };
    }
    
    public Spinner() {
        this.keysHeld = new boolean[5];
        this.offset = new Vec3();
        this.phase = 0;
        this.phaseStep = 1;
        this.frameCounter = 0;
        this.speed = 6553600;
        this.pushRules = Spinner.pushTable;
        this.kind = 1;
    }
    
    public Spinner(final Vec3 vec3) {
        this();
        this.copyFrom(vec3);
    }
    
    /**
     * Keys 0 and 1 move toward lower and higher y, 2 and 3 toward lower and higher x; the array
     * has a fifth slot.
     */
    public final void onSelected(final int key, final boolean pressed) {
        this.keysHeld[key] = pressed;
    }
    
    public final void attach(final ObjectList list) {
        // Opposite keys cancel, e.g. keys 2 and 3 together give 0 on x; the same offset vector is
        // reused every frame.
        this.offset.set((this.keysHeld[2] ? (-this.speed) : 0) + (this.keysHeld[3] ? this.speed : 0), (this.keysHeld[0] ? (-this.speed) : 0) + (this.keysHeld[1] ? this.speed : 0), 0);
        this.pendingMove = this.offset;
        super.attach(list);
        if (this.enabled) {
            // Takes the flags groundHeight last recorded.
            this.facing = Level.currentTileFlags;
        }
        if (this.velocity.x == 0 && this.velocity.y == 0) {
            this.phase = 1;
            return;
        }
        if (!this.trailing) {
            ++this.frameCounter;
            // Every third frame phase steps on, turning back at 2 and 0, so it runs 1, 2, 1, 0, 1,
            // 2.
            if (this.frameCounter > 2) {
                this.frameCounter = 0;
                this.phase += this.phaseStep;
                if (this.phase > 2) {
                    this.phase = 1;
                    this.phaseStep = -1;
                }
                else if (this.phase < 0) {
                    this.phase = 1;
                    this.phaseStep = 1;
                }
            }
            // On kind 8 cells an effect spawns at most once per countdown of 6.
            if (Level.currentKind == 8 && this.frameCountdown < 0) {
                GameScreen2.spawnEffect(this.x, this.y, 4, 1);
                this.frameCountdown = 6;
            }
            return;
        }
        this.phase = 1;
    }
    
    public final void onCancel() {
        for (int i = 0; i < this.keysHeld.length; ++i) {
            this.keysHeld[i] = false;
        }
    }
    
    /**
     * Losing the spinner switches the game to state 3; it stays the active player, whom the result
     * state stops and the camera still follows.
     */
    public final void halt(final int reason) {
        super.halt(reason);
        GameScreen2.addTask(new Spark(64, this));
        GameScreen.endState = 0;
        GameScreen.setNextState(3);
    }
    
    public final void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
    }
}
