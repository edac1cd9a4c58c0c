/*
 * A movable object tied to a goal counter: after each move, attach checks the cell it stands on
 * and adjusts a GameScreen2 count as it enters or leaves a marked cell. Mode 1 watches cell flag
 * 0x80 with doneA and the hearts display; mode 2 watches 0x100 with doneB and the coins display.
 * The active field remembers whether this lever is already counted, so each lever adds at most
 * one. halt decrements countA or countB for its mode before stopping and spawning a Spark.
 */
package unnamed;

public final class Lever extends Vehicle
{
    private static int[][] pushTable;
    public int mode;
    private boolean active;
    
    static {
        Lever.pushTable = new int[][] { LevelData.pushRules[1], LevelData.pushRules[3] };
    }
    
    public Lever() {
        this.speed = 2883584;
        this.pushRules = Lever.pushTable;
        this.kind = 2;
    }
    
    public Lever(final Vec3 vec3, final int mode) {
        this();
        this.copyFrom(vec3);
        this.mode = mode;
    }
    
    public final void attach(final ObjectList list) {
        super.attach(list);
        // Cell of the position that super.attach has just moved to.
        final int cellX = (int)(((long)(this.x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
        final int cellY = (int)(((long)(this.y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
        if (this.mode == 1) {
            if ((Level.getTileFlags(cellX, cellY) & 0x80) != 0x0 && !this.active) {
                this.active = true;
                GameScreen.setHearts(++GameScreen2.doneA, true);
            }
            else if ((Level.getTileFlags(cellX, cellY) & 0x80) == 0x0 && this.active) {
                this.active = false;
                GameScreen.setHearts(--GameScreen2.doneA, true);
            }
        }
        else if (this.mode == 2) {
            if ((Level.getTileFlags(cellX, cellY) & 0x100) != 0x0 && !this.active) {
                this.active = true;
                GameScreen.setCoins(++GameScreen2.doneB, true);
            }
            else if ((Level.getTileFlags(cellX, cellY) & 0x100) == 0x0 && this.active) {
                this.active = false;
                GameScreen.setCoins(--GameScreen2.doneB, true);
            }
        }
    }
    
    public final void halt(final int reason) {
        if (this.mode == 1) {
            GameScreen.setScore(--GameScreen2.countA, true);
        }
        else if (this.mode == 2) {
            GameScreen.setHits(--GameScreen2.countB, true);
        }
        super.halt(reason);
        GameScreen2.addTask(new Spark(16, this));
    }
}
