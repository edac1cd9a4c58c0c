/*
 * In level 2 this checks the HUD labels, Spinner movement under the arrow keys, the countdown and
 * its blinking near the end, and a lever dropped on a pen cell raising coinsLabel. In level 0 it
 * drives the Spinner at a lever so the lever flees up into its pen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 2 and 3: the Spinner on the arrows, the clock and HUD rows, and levers herded into a pen. */
@RunWith(OnEmulator.class)
public class PlayTest {

	/**
	 * Returns true if showTime was false in any of 12 frames after the clock is set to delay.
	 */
	static boolean blinks(int delay) {
		synchronized (Game.canvas) {
			// Written under the lock so the game thread is not updating stateDelay at the same
			// moment.
			Play.set("stateDelay", delay);
		}
		boolean hidden = false;
		for (int i = 0; i < 12; i++) {
			Game.frames(1);
			hidden |= !((Boolean) Play.get("showTime")).booleanValue();
		}
		return hidden;
	}

	@Test
	public void arrowsMoveTheSpinnerWhileTheClockCountsDownAndTheHudCounts() {
		Play.play(2);
		Spinner spinner = GameScreen2.activeSpinner;
		Game.frames(1);
		assertEquals("# 02", Play.label("scoreLabel"));
		assertEquals("^ 00/02", Play.label("heartsLabel"));
		assertEquals("* 02", Play.label("hitsLabel"));
		assertEquals("^ 00/01", Play.label("coinsLabel"));
		synchronized (Game.canvas) {
			// elapsed * 66 / 1000 gives seconds. For elapsed 1000, s = 66 and 10000 + 100 + 6 =
			// 10106, which makes "01:06".
			long s = ((Long) Play.get("elapsed")).longValue() * 66 / 1000;
			String mmss = String.valueOf(10000 + s / 60 * 100 + s % 60);
			assertEquals("$ " + mmss.substring(1, 3) + ":" + mmss.substring(3), Play.label("timeLabel"));
		}
		int x = spinner.x, y = spinner.y, delay = Play.delay();
		Game.hold(Game.RIGHT);
		Game.frames(3);
		Game.release(Game.RIGHT);
		assertTrue(spinner.x > x);
		assertEquals(y, spinner.y);
		x = spinner.x;
		Game.frames(3);
		assertEquals("a release stops", x, spinner.x);
		Game.hold(Game.UP);
		Game.hold(Game.LEFT);
		Game.frames(3);
		Game.release(Game.UP);
		Game.release(Game.LEFT);
		assertTrue(spinner.x < x && spinner.y < y);
		// On a diagonal, the x and y distances agree to within 100 << 16.
		assertEquals(x - spinner.x, y - spinner.y, 100 << 16);
		assertTrue(Play.delay() < delay);
		assertFalse("no blink before the last 30 s", blinks(1000));
		// stateDelay 1000 never blinks, while 300 does.
		assertTrue(blinks(300));

		synchronized (Game.canvas) {
			// Lever 2 placed on cell (12,3) is counted in coinsLabel within two frames.
			Play.cell((Lever) Play.find(Lever.class, 2), 12, 3);
		}
		Game.frames(2);
		assertEquals("^ 01/01", Play.label("coinsLabel"));
	}

	@Test
	public void aLeverFleesTheSpinnerDrivenAtItIntoItsPen() {
		Play.play(0);
		final Spinner spinner = GameScreen2.activeSpinner;
		final Lever lever = (Lever) Play.find(Lever.class, 0);
		synchronized (Game.canvas) {
			Play.cell(lever, 4, 6);
			// The Spinner starts two cells below the lever, in the same column.
			Play.cell(spinner, 4, 8);
		}
		Game.hold(Game.UP);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				// Up is held until the Spinner's centre is above 7.5 tiles, the middle of row 7.
				return spinner.y + Level.centerOffsetY < Play.TILE * 15 / 2;
			}
		});
		Game.release(Game.UP);
		Game.frames(20);
		assertEquals(Level.toTileX(spinner.x), Level.toTileX(lever.x));
		// The lever ends in row 4, two rows above where it started, in the Spinner's column.
		assertEquals(4, Level.toTileY(lever.y));
		assertEquals(1, GameScreen2.doneA);
		assertEquals("^ 01/02", Play.label("heartsLabel"));
	}
}
