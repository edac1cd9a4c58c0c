/*
 * Pauses the running MIDlet through pauseApp on the root menu. Music stops while its setting stays
 * 1, and the paused overlay is drawn at the screen centre. The next key press only resumes: the
 * cursor stays put and music starts again.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class PauseTest {

	@Test
	public void pauseStopsTheMusicShowsPausedAndAKeyResumes() throws Exception {
		Game.toRootMenu(true);
		int x = GameScreen2.screenWidth / 2, y = GameScreen2.screenHeight / 2;
		GameScreen2.handle.pauseApp();
		Game.frames(2);
		assertNull(Ui.music());
		assertEquals(1, GameUtils.musicEnabled);
		assertTrue(Ui.shows(GameScreen2.pausedOverlay, x, y, BitmapFont.ANCHOR_CENTER));
		Game.frames(5);
		assertSame(GameScreen2.rootMenu, Screen.currentScreen);

		// The key resumes, and only resumes.
		Game.press(Game.DOWN);
		// The first down press resumes without moving the cursor. Only the second press moves it.
		assertEquals(0, GameScreen2.rootMenu.indexOfCurrent());
		assertEquals(Player.STARTED, Ui.music().getState());
		Game.frames(2);
		assertFalse(Ui.shows(GameScreen2.pausedOverlay, x, y, BitmapFont.ANCHOR_CENTER));
		Game.press(Game.DOWN);
		assertEquals(1, GameScreen2.rootMenu.indexOfCurrent());
	}
}
