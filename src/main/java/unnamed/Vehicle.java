/*
 * Moves one vehicle per attach call. Each tick on the ground, its horizontal velocity is rebuilt
 * from separation against the other vehicles in the passed list, the level's wall push, and either
 * route following or random wandering. Height above ground chooses between that steering and an
 * airborne case that keeps only gravity and bounce. After the move, tile flags under the new
 * position can halt the vehicle, launch it with a fixed velocity and a trail of effects, or send
 * it back to its last passable spot and slide it along free sides. Values are 16.16 fixed point
 * and tiles span 600 << 16.
 */
package unnamed;

public class Vehicle
extends Steering
implements Entity
{

    /**
     * Drops by one each attach while non-negative and stops at -1. While trailing, an effect
     * spawns whenever it is positive and a multiple of 6, for example at 12 and 6 but not at 0.
     */
    public int frameCountdown = -1;
    /**
     * Scratch vector shared by every vehicle; it holds the offset to the route point only during
     * one attach call.
     */
    private static Vec3 toTarget = new Vec3();
    /**
     * Upward z part of every launch velocity.
     */
    private static int launchLift = 145 << 16;

    private static int launchSpeed = 168 << 16;
    private static int trailEndHeight = GameScreen2.fixedOne / 8;
    /**
     * Turning and speed clamping apply only once the velocity length reaches speed minus this
     * margin.
     */
    private static int speedTolerance = GameScreen2.fixedOne;
    /**
     * The wander push per tick is speed * 3276 >> 16, about a twentieth of speed; a speed of 65536
     * gives a step of 3276.
     */
    private static int wanderStepScale = 3276;
    /**
     * Shorter velocities keep the current facing, and this also keeps the later division by the
     * velocity length away from zero.
     */
    private static int minTurnSpeed = 655;
    private static final Vec3 up = new Vec3(0, -GameScreen2.fixedOne);
    /**
     * Indexed by launch flag: 0 for 0x10 (negative y), 1 for 0x20 (positive y), 2 for 4 (negative
     * x) and 3 for 8 (positive x). Each launch builds a new Vec3 from its entry.
     */
    private static final Vec3[] launchVelocities = new Vec3[]
    {
        new Vec3(0, -launchSpeed, launchLift),
        new Vec3(0, launchSpeed, launchLift),
        new Vec3(-launchSpeed, 0, launchLift),
        new Vec3(launchSpeed, 0, launchLift)
    };
    /**
     * When set, the vehicle follows it point by point instead of wandering.
     */
    public Route target = null;
    public int heading;
    /**
     * Starts as a small random value that is not wrapped; setWanderAngle wraps every later value
     * into 0 up to fullCircle.
     */
    private int wanderAngle = GameUtils.nextRandom(20) - 10;
    /**
     * Last position known to be passable; a blocked move puts the vehicle back here.
     */
    private Vec3 anchor = new Vec3();
    Vec3 velocity = new Vec3();
    /**
     * When set, it replaces all steering: it is added to velocity on every ground tick, and the
     * wander timer is held at its interval.
     */
    Vec3 pendingMove;
    /**
     * The random start means vehicles created together tend to pick new wander angles on different
     * ticks.
     */
    private int wanderTimer = GameUtils.nextRandom(100);
    private int wanderInterval = 10 + GameUtils.nextRandom(20);
    /**
     * Cleared only by halt; attach keeps running for as long as enabled stays true.
     */
    private boolean alive = true;
    public boolean enabled = true;
    public boolean canMove = true;
    private int heightAboveGround = 0;
    /**
     * The z value at the last launch; decayTicks measures the height gained since then.
     */
    public int markTime = 0;
    public boolean trailing = false;
    /**
     * Recomputed at the end of each attach, so the trail effect placed earlier in the tick uses
     * the previous tick's value.
     */
    public int decayTicks = 0;


    public final boolean isActive ()
    {
        return enabled;
    }

    /**
     * Enabling and disabling both drop any pending move and all velocity, z included, so the
     * vehicle restarts from rest.
     */
    public void setEnabled (boolean enable)
    {
        enabled = enable;
        pendingMove = null;
        velocity = new Vec3();
    }

    /**
     * Runs one tick. The list is read only for other Vehicle entries to separate from, and this
     * vehicle itself is skipped.
     */
    public void attach (ObjectList vec)
    {
        Object element = null;

        if (!enabled)
        {
            return;
        }

        // On a flagged position the anchor keeps its old value, unless the vehicle is trailing, so
        // blocking can return it to the last free spot.
        if (
                !Level.isFlaggedAt(x, y) ||
                trailing
            )
        {
            anchor.copyXY(this);
        }

        heightAboveGround = Level.groundHeight(getBounds());
        // The tile index is (coord + centre offset) / (600 << 16). With a zero offset, a
        // coordinate of 1500 << 16 lands in tile 2.
        boolean onWalker = (Level.getTileFlags(
                                    (int) (((long) (x + Level.centerOffsetX) << 16) / 39321600L) >> 16,
                                    (int) (((long) (y + Level.centerOffsetY) << 16) / 39321600L) >> 16) & 0x1) != 0;
        // A tile with bit 0x1 is treated as 150 units lower, which can push heightAboveGround below
        // zero and into the ground push-up branch.
        heightAboveGround += onWalker ? -(150 << 16) : 0;

        int state;

        // At or above flyHeight the vehicle counts as airborne (state 16) and skips all steering
        // and facing below.
        if (heightAboveGround < LevelData.flyHeight)
        {
            // Below flight height, tile bit 0x1 gives case 1; otherwise Level.currentKind picks
            // the case.
            state = onWalker ? 1 : Level.currentKind;
        }
        else
        {
            state = 16;
        }

        if (
                heightAboveGround <= trailEndHeight &&
                trailing
            )
        {
            trailing = false;
        }

        // Below ground the vehicle is lifted back to the surface, and velocity.z becomes
        // |velocity.z / bounceDivisor| in fixed point, which is never negative. Above ground,
        // ORIGIN_OFFSET is added to velocity.z every tick instead.
        if (heightAboveGround < 0)
        {
            z -= heightAboveGround;
            velocity.z = Math.abs((int) (((long) velocity.z << 16) / GameScreen2.bounceDivisor));
        }
        else
        {
            velocity.offset3(0, 0, Steering.ORIGIN_OFFSET);
        }

        switch (state)
        {
            // Cases 2 and 7 halt with state 0, which snaps the vehicle to the tile centre and
            // spawns an effect. They then skip steering as if airborne; halt does not end attach.
            case 2:
            case 7:

                state = 16;
                halt(0);
                break;

            case 16:

                break;

            case 17:

                // Case 17 halts without snapping.
                halt(4);
                break;

            default:

                // Other ground cases clear horizontal velocity here, so steering below rebuilds it
                // from zero every tick.
                velocity.setXY(0, 0);
        }

        if (state != 16)
        {
            if (pendingMove == null)
            {
                // Cleared here so that only the separation and wall-push calls before the check
                // can set it and suppress route or wander steering.
                moved = false;
                Vehicle other;

                // Forward or backward order is chosen at random, so the order in which separation
                // deltas are summed changes between ticks.
                if (GameUtils.nextRandom(2) == 0)
                {
                    for (int i = 0; i < vec.size(); i++)
                    {
                        if ((element = vec.get(i)) instanceof Vehicle && (other = (Vehicle) element) != this)
                        {

                            addVelocity(computeDelta(other));
                        }
                    }
                }
                else
                {
                    for (int i = vec.size() - 1; i >= 0; i--)
                    {
                        if ((element = vec.get(i)) instanceof Vehicle && (other = (Vehicle) element) != this)
                        {

                            addVelocity(computeDelta(other));
                        }
                    }
                }

                if (state != 16)
                {
                    // The wall push tables are indexed [tile row][tile column]. An index outside
                    // them is caught and printed, and the tick goes on without wall push.
                    try
                    {
                        moveBy(Level.wallPushX [(int)(((long)(y + Level.centerOffsetY)<<16) / 39321600L) >> 16]
                                                [(int)(((long)(x + Level.centerOffsetX)<<16) / 39321600L) >> 16],
                                Level.wallPushY[(int)(((long)(y+Level.centerOffsetY)<<16)/39321600L) >> 16]
                                                [(int)(((long)(x+Level.centerOffsetX)<<16)/39321600L) >> 16]);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!moved)
                {
                    if (target != null)
                    {
                        toTarget.copyXY(target.current());
                        toTarget.subtractXY(this);

                        int dist = toTarget.lengthXY();

                        // Beyond one tile the vehicle steers toward the point. Within a tile the
                        // route advances, and no move is added this tick.
                        if (dist > 39321600)
                        {
                            // invDist is fixedOne/dist, so toTarget * invDist is a unit vector and
                            // the move equals speed in length.
                            int invDist = (int) (((long) GameScreen2.fixedOne * (1 << 16)) / dist);
                            moveBy(
                                    (int) (((long) toTarget.x * ((long) invDist * speed >> 16)) >> 16),
                                    (int) (((long) toTarget.y * ((long) invDist * speed >> 16)) >> 16)
                                  );
                        }
                        else
                        {
                            target.next();
                        }
                    }
                    else
                    {
                        // The check reads the value before the decrement. With wanderTimer at 0 it
                        // becomes -1 and pushes once more, and the next call picks a new angle:
                        // heading plus a random offset in whole degrees shifted into 16.16.
                        if (wanderTimer-- < 0)
                        {
                            setWanderAngle(heading + ((GameUtils.nextRandom(360) - 180) << 16));
                            wanderTimer = wanderInterval;
                        }
                        else
                        {
                            // Adds a push of length step in the direction of wanderAngle, worked
                            // out with the two GameUtils sine helpers.
                            int step = (int) ((long) speed * wanderStepScale >> 16);
                            addVelocity(new Vec3(
                                                    (int) (((long) -GameUtils.sinOffset(-wanderAngle) * step) >> 16),
                                                    (int) (((long) -GameUtils.sinFixed(wanderAngle) * step) >> 16)));
                        }
                    }
                }
            }
            else
            {
                // A pending move skips separation, wall push and route or wander steering
                // entirely.
                addVelocity(pendingMove);
                wanderTimer = wanderInterval;
            }
        }

        switch (state)
        {
            case 16:

                break;

            default:

                {
                    int len = velocity.lengthXY();

                    // turn to face the direction of travel and clamp to the current speed
                    if (len > minTurnSpeed && len >= speed - speedTolerance)
                    {
                        // invLen is fixedOne / len in 16.16, so dir comes out with a length of
                        // about fixedOne.
                        int invLen = (int) ((long) GameScreen2.fixedOne * (1 << 16) / len);
                        Vec3 dir = new Vec3(
                                    (int) ((long) velocity.x * invLen >> 16),
                                    (int) ((long) velocity.y * invLen >> 16));
                        int angle;

                        if (dir.x > 0)
                        {
                            // Heading is taken from the dot product with up (0,-1) and
                            // mirrored by the sign of dir.x to cover the whole circle.
                            angle = (int) ((long) (Vec3.dotXY(dir, up) + GameScreen2.fixedOne) *
                                                GameScreen2.angleUp >> 16);
                        }
                        else
                        {
                            angle = (int) ((long) -(Vec3.dotXY(dir, up) + GameScreen2.fixedOne) *
                                                GameScreen2.angleUp >> 16);
                        }

                        setWanderAngle(angle + GameScreen2.angleDown);
                        // Velocity is rescaled to exactly speed along dir, so once this branch
                        // runs, the extra pushes can change only the direction.
                        velocity.setXY(
                                (int) ((long) dir.x * speed >> 16),
                                (int) ((long) dir.y * speed >> 16));
                    }

                }
        }

        // Position moves by the full velocity, z included, before any tile check; the checks below
        // act on the new position.
        add(velocity);

        int tx = (int) (((long) (x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
        int ty = (int) (((long) (y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
        short fl = 0;

        // x is bounded by the first row's length and y by the row count, which holds only if every
        // row has the same length.
        if (
                tx >= 0 &&
                tx < Level.tileIds[0].length &&
                ty >= 0 &&
                ty < Level.tileIds.length
           )
        {
            fl = Level.tileFlags[ty][tx];
        }
        else
        {
            // Outside the tile grid the vehicle halts with state 4; no tile below reads its flags.
            halt(4);
            return;
        }

        // Flag 2 halts kinds 1, 2, 4 and 8 without snapping, and the tick continues.
        if (
                (fl & 2) != 0 &&
                (kind == 2 || kind == 4 || kind == 1 || kind == 8)
           )
        {
            halt(1);
        }

        boolean onConveyor = (fl & 0x20) != 0 || (fl & 0x10) != 0 || (fl & 4) != 0 || (fl & 8) != 0;
        boolean conveyable = kind == 2 || kind == 4 || kind == 1 || kind == 8;

        // Airborne vehicles pass over launch tiles. The vehicle is first snapped to the tile
        // centre, 300 << 16 past the tile's start. The flags are then tested in the order 0x10,
        // 0x20, 4, 8, so the first one set picks the direction.
        if (onConveyor && state != 16 && conveyable)
        {
            setXY(
                Level.toTileX(x) * 39321600 - Level.centerOffsetX + 19660800,
                Level.toTileY(y) * 39321600 - Level.centerOffsetY + 19660800);

            if ((fl & 0x10) != 0)
            {
                markTime = z;
                trailing = true;
                setWanderAngle(GameScreen2.angleUp);
                velocity = new Vec3(launchVelocities[0]);
            }
            else if ((fl & 0x20) != 0)
            {
                markTime = z;
                trailing = true;
                setWanderAngle(GameScreen2.angleDown);
                velocity = new Vec3(launchVelocities[1]);
            }
            else if ((fl & 4) != 0)
            {
                markTime = z;
                trailing = true;
                setWanderAngle(GameScreen2.angleLeft);
                velocity = new Vec3(launchVelocities[2]);
            }
            else if ((fl & 8) != 0)
            {
                markTime = z;
                trailing = true;
                setWanderAngle(0);
                velocity = new Vec3(launchVelocities[3]);
            }
        }

        // Recomputed because the launch snap may have moved the vehicle.
        tx = (int) (((long) (x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
        ty = (int) (((long) (y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
        boolean blockedHere;

        if ((Level.tileFlags[ty][tx] & 0x40) != 0)
        {
            blockedHere = true;
        }
        else
        {
            // a diagonal step between two blocked tiles counts as blocked too
            int ax = (int) (((long) (anchor.x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
            int ay = (int) (((long) (anchor.y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
            // Only a move that changed both tile row and column is checked. From (x 3, y 3) to (x
            // 4, y 4), it is blocked when both (x 4, y 3) and (x 3, y 4) carry 0x40.
            blockedHere = ax == tx && ay == ty || ax == tx || ay == ty
                    ? false
                    : (Level.tileFlags[ay][tx] & 0x40) != 0 && (Level.tileFlags[ty][ax] & 0x40) != 0;
        }

        // Kind 1024 (Mine) and vehicles at least half a tile above ground ignore blocking tiles.
        if (
                blockedHere &&
                kind != 1024 &&
                Level.groundHeight(getBounds()) < 19660800
           )
        {
            // When Level.currentKind is 17, a blocked vehicle halts instead of returning to the
            // anchor.
            if (Level.currentKind == 17)
            {
                halt(4);
            }
            else
            {
                copyXY(anchor);
                tx = (int) (((long) (x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
                ty = (int) (((long) (y + Level.centerOffsetY) << 16) / 39321600L) >> 16;

                // Back at the anchor, a tile that reports hasFlag halts the vehicle; otherwise the
                // vehicle tries to slide.
                if (Level.hasFlag(tx, ty))
                {
                    halt(4);
                }
                else
                {
                    // Both flags are captured before either pass, but the Y pass reads velocity
                    // itself, so a stop in the X pass leaves it nothing to do.
                    boolean movingX = velocity.x != 0;
                    boolean movingY = velocity.y != 0;

                    if (
                            movingX ||
                            movingY
                       )
                    {
                        // slide along a blocked side when the neighbouring tile is free
                        boolean[][] pass = Vehicle.freeGrid;

                        // pass[row][col] covers the 3x3 tiles around the anchor tile, with row 0
                        // at ty - 1 and column 0 at tx - 1. freeGrid is shared by all vehicles and
                        // is rewritten on every use.
                        pass[0][0] = !Level.hasFlag(tx - 1, ty - 1);
                        pass[0][1] = !Level.hasFlag(tx, ty - 1);
                        pass[0][2] = !Level.hasFlag(tx + 1, ty - 1);
                        pass[1][0] = !Level.hasFlag(tx - 1, ty);
                        pass[1][1] = !Level.hasFlag(tx, ty);
                        pass[1][2] = !Level.hasFlag(tx + 1, ty);
                        pass[2][0] = !Level.hasFlag(tx - 1, ty + 1);
                        pass[2][1] = !Level.hasFlag(tx, ty + 1);
                        pass[2][2] = !Level.hasFlag(tx + 1, ty + 1);

                        if (movingX)
                        {
                            if (velocity.x < 0)
                            {
                                if (!pass[1][0])
                                {
                                    if (velocity.y > 0)
                                    {
                                        if (pass[2][1])
                                        {
                                            // offset3 moves the position itself by one speed step
                                            // toward the free side and leaves velocity unchanged.
                                            offset3(0, speed, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (velocity.y < 0)
                                    {
                                        if (pass[0][1])
                                        {
                                            offset3(0, -speed, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (pass[0][1])
                                    {
                                        // With no y motion, blocked leftward motion tries the tile
                                        // above first, then the one below.
                                        offset3(0, -speed, 0);
                                    }
                                    else if (pass[2][1])
                                    {
                                        offset3(0, speed, 0);
                                    }
                                    else
                                    {
                                        velocity.set(0, 0, 0);
                                    }
                                }
                            }
                            else if (velocity.x > 0)
                            {
                                if (!pass[1][2])
                                {
                                    if (velocity.y > 0)
                                    {
                                        if (pass[2][1])
                                        {
                                            offset3(0, speed, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (velocity.y < 0)
                                    {
                                        if (pass[0][1])
                                        {
                                            offset3(0, -speed, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (pass[2][1])
                                    {
                                        // Blocked rightward motion with no y motion tries the tile
                                        // below first, then the one above.
                                        offset3(0, speed, 0);
                                    }
                                    else if (pass[0][1])
                                    {
                                        offset3(0, -speed, 0);
                                    }
                                    else
                                    {
                                        velocity.set(0, 0, 0);
                                    }
                                }
                            }
                        }

                        if (movingY)
                        {
                            if (velocity.y > 0)
                            {
                                if (!pass[2][1])
                                {
                                    if (velocity.x < 0)
                                    {
                                        if (pass[1][0])
                                        {
                                            offset3(-speed, 0, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (velocity.x > 0)
                                    {
                                        if (pass[1][2])
                                        {
                                            offset3(speed, 0, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (pass[1][0])
                                    {
                                        // Blocked downward motion with no x motion tries the left
                                        // tile first, then the right one.
                                        offset3(-speed, 0, 0);
                                    }
                                    else if (pass[1][2])
                                    {
                                        offset3(speed, 0, 0);
                                    }
                                    else
                                    {
                                        velocity.set(0, 0, 0);
                                    }
                                }
                            }
                            else if (velocity.y < 0)
                            {
                                if (!pass[0][1])
                                {
                                    if (velocity.x < 0)
                                    {
                                        if (pass[1][0])
                                        {
                                            offset3(-speed, 0, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (velocity.x > 0)
                                    {
                                        if (pass[1][2])
                                        {
                                            offset3(speed, 0, 0);
                                        }
                                        else
                                        {
                                            velocity.set(0, 0, 0);
                                        }
                                    }
                                    else if (pass[1][2])
                                    {
                                        // Blocked upward motion with no x motion tries the right
                                        // tile first, then the left one.
                                        offset3(speed, 0, 0);
                                    }
                                    else if (pass[1][0])
                                    {
                                        offset3(-speed, 0, 0);
                                    }
                                    else
                                    {
                                        velocity.set(0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (frameCountdown >= 0)
        {
            frameCountdown--;
        }

        if (
                trailing &&
                frameCountdown > 0 &&
                frameCountdown % 6 == 0
           )
        {
            // The effect is shifted back on both axes by decayTicks * 600 / tileSize whole units,
            // using integer division first. With tileSize 600 and decayTicks 3, the offset is 3 <<
            // 16.
            int offset = ((decayTicks * 600) / Level.tileSize) << 16;
            GameScreen2.spawnEffect(x - offset, y - offset, 8, 1);
        }

        // Heading eases toward wanderAngle: the old heading weighted by headingWeight, plus
        // wanderAngle, divided by headingDivisor in 16.16.
        heading = (int) (((((long) heading * GameScreen2.headingWeight >> 16) + wanderAngle) << 16) / GameScreen2.headingDivisor);

        decayTicks = 0;

        if (trailing)
        {
            // Whole height units gained since launch, divided by 32. A gain of 320 << 16 gives 10,
            // and sinking below the mark clamps the value to 0.
            decayTicks = (z - markTime) >> 16 >> 5;

            if (decayTicks < 0)
            {
                decayTicks = 0;
            }
        }
    }

    public final void stop ()
    {
        velocity.set(0, 0, 0);
    }

    /**
     * Adds to velocity, not to position; the tile-based moves in attach change position through
     * offset3 instead.
     */
    private void moveBy (int dx, int dy)
    {
        velocity.offset(dx, dy);
    }

    /**
     * Only x and y are added; delta.z is ignored, so vertical motion comes only from gravity and
     * bounce.
     */
    private void addVelocity (Vec3 delta)
    {
        velocity.x += delta.x;
        velocity.y += delta.y;
    }


    public final boolean isAlive ()
    {
        return alive;
    }

    /**
     * Clears alive for every state, but only state 0 snaps to the tile centre and spawns effect 2.
     * enabled is left unchanged.
     */
    public void halt (int state)
    {
        alive = false;

        if (state == 0)
        {
            setXY(
                Level.toTileX(x) * 39321600 - Level.centerOffsetX + 19660800,
                Level.toTileY(y) * 39321600 - Level.centerOffsetY + 19660800);
            GameScreen2.spawnEffect(x, y, 2, 1);
        }
    }

    /**
     * Java's % keeps the sign, so negative results are shifted up: -10 becomes fullCircle - 10,
     * which keeps every result in 0 up to fullCircle.
     */
    public final void setWanderAngle (int angle)
    {
        wanderAngle = angle;
        wanderAngle %= GameScreen2.fullCircle;

        if (wanderAngle < 0)
        {
            wanderAngle = GameScreen2.fullCircle + wanderAngle;
        }
    }

    /**
     * Takes heading's whole degrees plus 22, wrapped to 0..359, then divides by segment. With
     * segment 45, 350 becomes 12 (sector 0) and 23 becomes 45 (sector 1). A segment of 0 throws
     * ArithmeticException.
     */
    public final int getHeadingSector (int segment)
    {
        int sector = (heading >> 16) + 22;
        sector %= 360;

        if (sector < 0)
        {
            sector = 360 + sector;
        }

        return sector / segment;
    }


    /**
     * Scratch grid shared by every vehicle; its contents are meaningful only during the slide
     * check that fills them.
     */
    private static boolean[][] freeGrid = new boolean[3][3];

}
