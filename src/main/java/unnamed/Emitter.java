package unnamed;

/**
 * Entity that spawns an effect at its own position every 16 attach calls, with a random first
 * delay of 0 to 14 calls.
 */
public final class Emitter
extends Vec3
implements Entity
{

    private int count0 = -1;
    private boolean running = true;
    private boolean paused = true;
    private int counter;


    public Emitter ()
    {
    }

    public Emitter (Vec3 ent)
    {
        this();
        copyFrom(ent);
    }

    public final boolean isAlive ()
    {
        return running;
    }

    public final void attach (ObjectList vec)
    {
        count0--;

        if (count0 < 0)
        {
            GameScreen2.spawnEffect(x, y, 8, 1);
            count0 = 15;
        }
    }

    public final int getState ()
    {
        return counter;
    }

    public final boolean isPaused ()
    {
        return paused;
    }


    {
        // Instance initializer; it runs before the copy in the Vec3 constructor, so copyFrom never
        // resets these fields.
        counter = 8192;
        count0 = GameUtils.nextRandom(15);
    }
}
