/*
 * Checks bestTimesPanel by its private labels and by its pixels: seeded times are written as
 * minutes''seconds, the 16 rows scroll down and back but not above the top, and fire and either
 * soft key return to rootMenu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class BestTimesTest {

	/**
	 * Repeats two-frame snapshots until two match, so any scrolling has stopped before a
	 * comparison.
	 */
	private static void waitForStill() {
		int[] before;
		do {
			before = Ui.pixels(GameScreen2.bestTimesPanel);
			Game.frames(2);
		} while (!Arrays.equals(before, Ui.pixels(GameScreen2.bestTimesPanel)));
	}

	@Test
	public void listsTheSixteenLevelsScrollsAndAnyKeyReturns() throws Exception {
		Game.toRootMenu(false);
		// 65000 is expected as 01''05 and 754000 as 12''34, so times count milliseconds; level 0
		// gets none and expects "-".
		GameUtils.highScores[1] = 65000;
		GameUtils.highScores[15] = 754000;
		Ui.open(3, GameScreen2.bestTimesPanel);
		// The shown times (private: nothing else tells them apart).
		Field f = BestTimesPanel.class.getDeclaredField("timeLabels");
		f.setAccessible(true);
		GameText[] times = (GameText[]) f.get(GameScreen2.bestTimesPanel);
		String[] want = {"-", "01''05", "12''34"};
		int[] level = {0, 1, 15};
		assertEquals(16, times.length);
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(want[i], new GameText(want[i], GameScreen2.textFont).data, times[level[i]].data);
		}

		// 16 rows do not fit on this screen: down scrolls, up scrolls back, up at the top stays.
		int[] top = Ui.pixels(GameScreen2.bestTimesPanel);
		Game.press(Game.DOWN);
		waitForStill();
		assertFalse(Arrays.equals(top, Ui.pixels(GameScreen2.bestTimesPanel)));
		Game.press(Game.UP);
		waitForStill();
		assertArrayEquals(top, Ui.pixels(GameScreen2.bestTimesPanel));
		Game.press(Game.UP);
		waitForStill();
		assertArrayEquals(top, Ui.pixels(GameScreen2.bestTimesPanel));

		int[] keys = {Game.FIRE, Game.SOFT_LEFT, Game.SOFT_RIGHT};
		for (int i = 0; i < 3; i++) {
			// Every key after the first needs the panel opened again, since the previous key left
			// it.
			if (i > 0) {
				Ui.open(3, GameScreen2.bestTimesPanel);
			}
			Game.press(keys[i]);
			Game.waitForScreen(GameScreen2.rootMenu);
		}
	}
}
