/*
 * Calls Steering.computeDelta on vehicles built alone, then loads levels with Play and steps them
 * tick by tick to check what hunters, water, towers, mines, walkers, conveyors and the launcher
 * do.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The creatures' rules, each on a level loaded behind the menus while the frame loop waits. */
@RunWith(OnEmulator.class)
public class CreaturesTest {
	@Test
	public void pushesGoAwayFromTheSpinnerAndTowardLeversForHunters() {
		Lever lever = new Lever(new Vec3(), 1);
		Vec3 d = lever.computeDelta(new Spinner(new Vec3(1000 << 16, 0)));
		// The Spinner 1000 units to the right pushes the lever left along the line between them,
		// with y zero; the delta of 1 allows for rounding in the 16.16 division.
		assertEquals(-44 << 16, d.x, 1);
		assertEquals(0, d.y);
		assertEquals(0, lever.computeDelta(new Spinner(new Vec3(0, 1900 << 16))).y);
		// levers keep apart when close and gather when near; hunters scare them
		assertTrue(lever.computeDelta(new Lever(new Vec3(200 << 16, 0), 2)).x < 0);
		assertTrue(lever.computeDelta(new Lever(new Vec3(900 << 16, 0), 2)).x > 0);
		assertTrue(lever.computeDelta(new Hunter(8, new Vec3(0, -1000 << 16))).y > 0);
		// a lever draws a hunter; the Spinner scares a kind-4 hunter only
		Vec3 far = new Vec3(-1000 << 16, 0);
		// computeDelta reads the other vehicle's rows against this one's kind, so here it is the
		// lever's rows that draw a kind-8 hunter.
		assertTrue(new Hunter(8, far).computeDelta(lever).x > 0);
		assertTrue(new Hunter(4, far).computeDelta(new Spinner(new Vec3())).x < 0);
		assertEquals(0, new Hunter(8, far).computeDelta(new Spinner(new Vec3())).x);
	}

	@Test
	public void huntersWaterTowersAndMinesTakeWhatComesNear() {
		Play.menu();
		// Holding the canvas lock keeps runFrame from stepping the level between the test's own
		// ticks.
		synchronized (Game.canvas) {
			Play.load(10);
			Hunter hunter = (Hunter) Play.find(Hunter.class, 0);
			Lever near = (Lever) Play.find(Lever.class, 0), far = (Lever) Play.find(Lever.class, 1);
			// Only the lever 500 units away is taken in one tick, the one 700 away survives, and
			// addTask has queued a Spark.
			near.setXY(hunter.x + (500 << 16), hunter.y);
			far.setXY(hunter.x - (700 << 16), hunter.y);
			Play.ticks(1);
			assertFalse(near.isAlive());
			assertTrue(far.isAlive());
			assertTrue(GameScreen2.taskList.get(0) instanceof Spark);

			Play.load(3);
			Lever lever = (Lever) Play.find(Lever.class, 0);
			Play.cell(lever, 10, 4);
			Vec3 centre = new Vec3(lever);
			// The splash goes at the tile centre taken before this offset, in slot 0, the first
			// free slot spawnEffect finds; flags 2 mark a splash.
			lever.offset(100 << 16, 50 << 16);
			Play.ticks(1);
			assertFalse("dropped into the pond", lever.isAlive());
			assertEquals(2, GameScreen2.slotFlags[0]);
			assertEquals(centre.x, GameScreen2.slotX[0]);
			assertEquals(centre.y, GameScreen2.slotY[0]);

			Play.load(7);
			Tower tower = (Tower) Play.find(Tower.class, 0);
			lever = (Lever) Play.find(Lever.class, 0);
			lever.setXY(tower.x, tower.y + (500 << 16));
			int x = tower.x;
			Play.ticks(1);
			assertFalse(lever.isAlive());
			assertTrue("patrols toward its first marker", tower.x < x);

			Play.load(5);
			Mine mine = (Mine) Play.find(Mine.class, 0);
			lever = (Lever) Play.find(Lever.class, 0);
			Play.cell(lever, 8, 7);
			// Age and fuse are set so the mine goes off within two ticks; its blast sets
			// shakeTimer to 8 and takes the lever.
			mine.age = 20;
			mine.fuse = 300 * (4 << 16);
			GameScreen.shakeTimer = 0;
			Play.ticks(2);
			assertEquals(8, GameScreen.shakeTimer);
			assertFalse(lever.isAlive());

			Play.load(3);
			lever = (Lever) Play.find(Lever.class, 0);
			Play.cell(lever, -2, 3);
			Play.ticks(1);
			assertFalse("off the grid", lever.isAlive());
		}
	}

	@Test
	public void walkersBearWhatStandsOnThemAlongTheirRoute() {
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(9);
			Walker raft = (Walker) Play.find(Walker.class, 0);
			Lever on = (Lever) Play.find(Lever.class, 0), off = (Lever) Play.find(Lever.class, 1);
			// Row 8 is on the raft and row 11 in the stream; at 16/3 units a tick the raft moves
			// about 26.7 units toward smaller y in five ticks.
			Play.cell(on, 9, 8);
			Play.cell(off, 9, 11);
			int y = raft.y;
			Play.ticks(5);
			assertTrue("on the raft over the stream", on.isAlive());
			assertFalse(off.isAlive());
			assertEquals(y - 5 * (16 << 16) / 3, raft.y, 5);
		}
	}

	@Test
	public void conveyorsThrowWhatStepsOnThemAlongTheirArrow() {
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(3);
			Lever lever = (Lever) Play.find(Lever.class, 0);
			Play.cell(lever, 8, 9);
			int y = lever.y;
			lever.offset(0, 100 << 16);
			// Thrown on the first tick and back at its row's y, the lever then has up to 200 ticks
			// to land in row 9.
			Play.ticks(1);
			assertTrue(lever.trailing);
			assertEquals(y, lever.y);
			for (int t = 0; t < 200 && lever.trailing && lever.isAlive(); t++) {
				Play.ticks(1);
			}
			assertTrue("lands alive", lever.isAlive());
			assertFalse(lever.trailing);
			assertEquals(9, Level.toTileY(lever.y));
			int column = Level.toTileX(lever.x);
			assertTrue("landed in column " + column, column > 9 && column < 15);
		}
	}

	@Test
	public void launcherHoldsTurnsChargesAndThrowsOverTheRiver() {
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(8);
			Spawner launcher = (Spawner) Play.find(Spawner.class, 0);
			Spinner spinner = GameScreen2.activeSpinner;
			GameScreen2.activeListener = spinner;
			// On the launcher the Spinner is taken within five ticks: the launcher gets the keys
			// and the Spinner cannot move.
			spinner.copyXY(launcher);
			Play.ticks(5);
			assertSame(launcher, GameScreen2.activeListener);
			assertFalse(spinner.canMove);
			int aim = launcher.phase;
			Play.ticks(1);
			assertEquals((aim + (4 << 16)) % (360 << 16), launcher.phase);
			launcher.phase = 90 << 16;
			GameScreen2.notifyListener(4, true);
			Play.ticks(10);
			assertEquals(90 << 16, launcher.phase);
			assertEquals(140 << 16, launcher.swing, 100);
			// Releasing fire throws: shakeTimer goes to 8, the keys return to the Spinner, and it
			// flies in the launcher's column to row 10.
			GameScreen2.notifyListener(4, false);
			GameScreen.shakeTimer = 0;
			Play.ticks(1);
			assertEquals(8, GameScreen.shakeTimer);
			assertSame(spinner, GameScreen2.activeListener);
			assertTrue(spinner.trailing);
			for (int t = 0; t < 60 && spinner.trailing; t++) {
				Play.ticks(1);
				assertTrue("caught again after " + t + " ticks", spinner.canMove);
			}
			assertFalse(spinner.trailing);
			assertTrue(spinner.isAlive());
			assertEquals(Level.toTileX(launcher.x), Level.toTileX(spinner.x));
			assertEquals("lands on the far bank", 10, Level.toTileY(spinner.y));
		}
	}
}
