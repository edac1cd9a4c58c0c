package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 4 (and the lost Spinner of job 6): each result, its text, and the progress and best time kept. */
@RunWith(OnEmulator.class)
public class ResultsTest {

	/**
	 * Waits for the result (state 3), then checks how the level ended and what the popup says.
	 */
	static void result(int endState, String text) {
		Play.waitState(3);
		assertEquals(endState, GameScreen.endState);
		assertEquals(text, Play.text((GameText) Play.get("popup")));
	}

	/** Key 5 leads to the menu after a level; its item i (1 retry, 0 next level) plays again. */
	static void then(int item) {
		Game.press(Game.SOFT_LEFT);
		Game.waitForScreen(GameScreen2.afterLevelMenu);
		while (GameScreen2.afterLevelMenu.indexOfCurrent() != item) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.gameScreen);
		// The two presses skip the replayed level's title and briefing; state 2 is play.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.SOFT_LEFT);
		Play.waitState(2);
	}

	/** The record store: progress, then the best time of level i. */
	static int saved(int i) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameUtils.loadSettingsRecord()));
		// Three bytes come before the progress byte, then 4 bytes per level, so level 7's best
		// time is the int at bytes 32 to 35. With i = -1, skipBytes(-4) skips nothing and the
		// progress is returned.
		in.skipBytes(3);
		int progress = in.readUnsignedByte();
		in.skipBytes(4 * i);
		return i < 0 ? progress : in.readInt();
	}

	static void pen(int lever, int c, int r) {
		Play.cell((Lever) Play.find(Lever.class, lever), c, r);
	}

	/** Level 7: three A and three B levers into pens A (2-3, 2-3) and B (13-14, 2-3). */
	static void penAll() {
		for (int i = 0; i < 6; i++) {
			// i 0..2 give the A cells (2,2) (2,3) (3,2); i 3..5 give the B cells (13,2) (13,3)
			// (14,2).
			pen(i, 2 + i % 3 / 2 + i / 3 * 11, 2 + i % 3 % 2);
		}
	}

	@Test
	public void resultsTellWhyAndOnlyAWinRaisesTheSavedProgress() throws IOException {
		// level 6: the spinner (8,15) driven left and up into the pond (3-4, 12-13)
		Play.play(6);
		final Spinner spinner = GameScreen2.activeSpinner;
		// Held left until the spinner's tile column is 3, then up into the pond.
		Game.hold(Game.LEFT);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Level.toTileX(spinner.x) <= 3;
			}
		});
		Game.release(Game.LEFT);
		Game.hold(Game.UP);
		result(0, Play.text(31));
		Game.release(Game.UP);

		then(1);
		synchronized (Game.canvas) {
			// Almost no time left, so the level ends as time up.
			Play.set("stateDelay", 3);
		}
		result(1, Play.text(32));

		then(1);
		synchronized (Game.canvas) {
			((Lever) Play.find(Lever.class, 0)).halt(2);
			((Lever) Play.find(Lever.class, 1)).halt(2);
		}
		result(2, Play.text(33));
		// A loss leaves the progress and the record at 6, and the next level stays locked.
		assertEquals(6, GameUtils.progress);
		assertEquals(6, saved(-1));
		assertTrue("next level locked", GameScreen2.afterLevelMenu.items[0].disabled);

		// two A and one B penned, the rest lost: the targets are met
		then(1);
		synchronized (Game.canvas) {
			pen(0, 2, 2);
			pen(1, 3, 2);
			pen(3, 12, 9);
			((Lever) Play.find(Lever.class, 2)).halt(2);
			((Lever) Play.find(Lever.class, 4)).halt(2);
		}
		result(3, Play.text(34));
		assertEquals(7, GameUtils.progress);
		assertEquals(7, saved(-1));

		// level 7 (next level): every one penned, in a best time
		then(0);
		assertEquals(7, GameScreen.levelIndex);
		synchronized (Game.canvas) {
			penAll();
		}
		result(4, Play.text(38) + " " + Play.text(39));
		assertEquals(8, saved(-1));
		int best = GameUtils.highScores[7];
		// Under 60 ticks of 66 ms.
		assertTrue("the time used, in ms: a few ticks", best > 0 && best < 60 * 66);
		assertEquals(best, saved(7));

		// not beaten: no best time
		then(1);
		synchronized (Game.canvas) {
			// Only 100 ticks left, so this run's time does not beat the best just kept.
			Play.set("stateDelay", 100);
			penAll();
		}
		result(4, Play.text(38));
		assertEquals(best, GameUtils.highScores[7]);
	}
}
