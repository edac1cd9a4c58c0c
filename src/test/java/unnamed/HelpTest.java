/*
 * Drives Help in the running game through key presses: the two long texts, whose panel scrolls
 * toward a target offset and moves a scroll-bar thumb, and the demo, which plays a level and
 * returns to Help. Each test starts with toHelp, so it can begin from whatever screen an earlier
 * failed test left behind. thumb reads the drawn menu's pixels, and settle waits until the
 * animated offset reaches its target, because a scroll is drawn over several frames.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class HelpTest {

	/** To Help, from the start or from wherever a failed method left the game. */
	private static void toHelp() {
		Screen s = Screen.currentScreen;
		// From one of Help's own screens, the right soft key goes back a single level to Help.
		if (s == GameScreen2.howToPlayMenu || s == GameScreen2.aboutMenu || s == GameScreen2.demoScreen) {
			Game.press(Game.SOFT_RIGHT);
			Game.waitForScreen(GameScreen2.helpMenu);
		}
		// From anywhere else, go to the root menu and open item 2, Help.
		if (Screen.currentScreen != GameScreen2.helpMenu) {
			Game.toRootMenu(false);
			Ui.open(2, GameScreen2.helpMenu);
		}
	}

	/** The top row of the scroll bar's white thumb: the rightmost white column of the menu box. */
	private static int thumb(ScrollMenu menu) {
		// rows leaves out two text lines' height at the bottom of the screen, so only the menu box
		// is scanned.
		int w = GameScreen2.screenWidth, rows = GameScreen2.screenHeight - 2 * GameScreen2.textFont.lineHeight;
		int[] px = Ui.pixels(menu);
		// Columns run from the right edge inward, each from top to bottom. For a thumb in rows
		// 40..60 of the last white column, this returns 40.
		for (int x = w - 1; x >= 0; x--) {
			for (int y = 0; y < rows; y++) {
				if (px[y * w + x] == 0xFFFFFF) {
					return y;
				}
			}
		}
		// -1 if nothing is white. The movement checks then compare -1 with -1 and fail.
		return -1;
	}

	private static void settle(final ScrollPanel panel) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				// offset moves toward targetOffset over frames, so equality means the scroll has
				// finished.
				return panel.offset == panel.targetOffset;
			}
		});
	}

	@Test
	public void longTextsScrollSmoothlyMoveTheBarAndGoBack() {
		toHelp();
		Ui.open(0, GameScreen2.howToPlayMenu);
		ScrollPanel panel = (ScrollPanel) GameScreen2.howToPlayMenu.items[0];
		int top = thumb(GameScreen2.howToPlayMenu);
		Game.hold(Game.DOWN);
		// Holding down sets the target one 40-pixel step lower at once. offset is still between 0
		// and -40, which shows the move is animated and not a jump.
		assertEquals(-40, panel.targetOffset);
		assertTrue(panel.offset < 0 && panel.offset > -40);
		Game.release(Game.DOWN);
		settle(panel);
		assertTrue(thumb(GameScreen2.howToPlayMenu) > top);
		// One up press brings both the offset and the thumb back to where they started.
		Game.press(Game.UP);
		settle(panel);
		assertEquals(0, panel.offset);
		assertEquals(top, thumb(GameScreen2.howToPlayMenu));
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.helpMenu);

		// The About text (item 2) is closed with the right soft key instead of fire.
		Ui.open(2, GameScreen2.aboutMenu);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.helpMenu);
	}

	/** Up stops with the first line at the top, down where the text's last line is in the box. */
	@Test
	public void scrollingStopsAtTheTopAndWithTheLastLineInView() {
		toHelp();
		String faults = "";
		ScrollMenu[] menus = {GameScreen2.howToPlayMenu, GameScreen2.aboutMenu};
		for (int m = 0; m < 2; m++) {
			Ui.open(m * 2, menus[m]);
			ScrollPanel panel = (ScrollPanel) menus[m].items[0];
			// Forced past the top, a single up press must clamp the target to 0.
			panel.offset = panel.targetOffset = 1000;
			Game.press(Game.UP);
			assertEquals(0, panel.targetOffset);
			// Forced far past the bottom, a down press must clamp to the lowest offset.
			panel.offset = panel.targetOffset = -100000;
			Game.press(Game.DOWN);
			settle(panel);
			GameText text = panel.list;
			int lastBreak = text.length();
			// Walks back from the end to the last -1, the break before the last line. A text with
			// no break would run charAt below 0.
			while (text.charAt(--lastBreak) != -1) {
			}
			int[] shown = Ui.pixels(menus[m]);
			GameText cut = text.substring(0, lastBreak);
			// lineCount is copied so the scroll range stays the same and only the drawn glyphs
			// differ.
			cut.lineCount = text.lineCount;
			// Holding the canvas lock keeps the game from painting a frame with the cut text in
			// place.
			synchronized (Game.canvas) {
				panel.list = cut;
				int[] withoutLastLine = Ui.pixels(menus[m]);
				panel.list = text;
				// The same pixels with and without the last line mean that line never reached the
				// box.
				if (Arrays.equals(shown, withoutLastLine)) {
					faults += " text " + (15 + m) + " (" + text.lineCount + " lines, stops at " + panel.offset + ")";
				}
			}
			Game.press(Game.FIRE);
			Game.waitForScreen(GameScreen2.helpMenu);
		}
		// Faults are collected and not asserted at once, so both texts are checked in one run.
		assertEquals("last line never in view:", "", faults);
	}

	@Test
	public void demoRunsLevelMinusOneAlongItsRouteAndReturns() {
		toHelp();
		Ui.open(1, GameScreen2.demoScreen);
		assertEquals(-2, GameScreen.pendingMode);
		// The demo is running once the route index moves off its starting value.
		final int marker = GameScreen2.levelLoader.index;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return GameScreen2.levelLoader.index != marker;
			}
		});
		int w = GameScreen2.screenWidth, h = GameScreen2.screenHeight;
		// The result is asserted only at the end, so a failure still leaves the game on Help.
		boolean backLabel = Ui.shows(new GameText(0, GameScreen2.textFont), w - 2, h - 2, GameText.ANCHOR_BOTTOM_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.helpMenu);

		// Left alone, it runs the route to its end and returns too.
		Ui.open(1, GameScreen2.demoScreen);
		// Left alone, the demo must return to Help by itself.
		Game.waitForScreen(GameScreen2.helpMenu);
		assertTrue("the back label (text 0) is shown", backLabel);
	}
}
