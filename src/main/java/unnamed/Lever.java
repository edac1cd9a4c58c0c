package unnamed;

/**
 * A pickup that counts itself while it sits on a cell flagged 0x80 (mode 1, hearts) or 0x100 (mode
 * 2, coins).
 */
public final class Lever extends Vehicle
{
    private static int[][] frames;
    public int mode;
    private boolean active;
    
    static {
        new Vec3();
        Lever.frames = new int[][] { LevelData.stageParams[1], LevelData.stageParams[3] };
        new Vec3();
    }
    
    public Lever() {
        this.speed = 2883584;
        this.animFrames = Lever.frames;
        this.kind = 2;
    }
    
    public Lever(final Vec3 vec3, final int mode) {
        this();
        this.copyFrom(vec3);
        this.mode = mode;
    }
    
    public final void attach(final ObjectList list) {
        super.attach(list);
        final int n = (int)(((long)(this.x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
        final int n2 = (int)(((long)(this.y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
        int mode;
        // The active flag makes each count change once per entry into or exit from the flagged
        // cell, not once per frame.
        if ((mode = this.mode) == 1) {
            if ((Level.getTileFlags(n, n2) & 0x80) != 0x0 && !this.active) {
                this.active = true;
                GameScreen.setHearts(++GameScreen2.doneA, true);
            }
            else if ((Level.getTileFlags(n, n2) & 0x80) == 0x0 && this.active) {
                this.active = false;
                GameScreen.setHearts(--GameScreen2.doneA, true);
            }
        }
        else if (mode == 2) {
            if ((Level.getTileFlags(n, n2) & 0x100) != 0x0 && !this.active) {
                this.active = true;
                GameScreen.setCoins(++GameScreen2.doneB, true);
            }
            else if ((Level.getTileFlags(n, n2) & 0x100) == 0x0 && this.active) {
                this.active = false;
                GameScreen.setCoins(--GameScreen2.doneB, true);
            }
        }
    }
    
    /**
     * Removing the lever lowers the score (mode 1) or the hit count (mode 2) before the spark
     * effect is queued.
     */
    public final void halt(final int n) {
        int mode;
        if ((mode = this.mode) == 1) {
            GameScreen.setScore(--GameScreen2.countA, true);
        }
        else if (mode == 2) {
            GameScreen.setHits(--GameScreen2.countB, true);
        }
        super.halt(n);
        GameScreen2.addTask(new Spark(16, this));
    }
}
