/*
 * Fires an effect at its own position on a steady rhythm. Each attach call counts down, and when
 * the count falls below zero it spawns the effect and restarts from 15. After the random first
 * delay, that gives one effect every 16 calls.
 */
package unnamed;

public final class Emitter
extends Vec3
implements Entity
{

    private int countdown = -1;
    private boolean running = true;
    private boolean active = true;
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
        countdown--;

        if (countdown < 0)
        {
            GameScreen2.spawnEffect(x, y, 8, 1);
            countdown = 15;
        }
    }

    public final int getState ()
    {
        return counter;
    }

    public final boolean isActive ()
    {
        return active;
    }


    {
        counter = 8192;
        countdown = GameUtils.nextRandom(15);
    }
}
