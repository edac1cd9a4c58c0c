/*
 * Wins level 1 from the root menu and checks that progress becomes 1 and that Play then goes on at
 * level 2. It then runs startApp again with MainMidlet's private firstStart set, and checks that
 * progress comes back from storage and Play still starts at level 2.
 */
package unnamed;

import static org.junit.Assert.*;

import app.MainMidlet;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class ProgressTest {

	@Test
	public void playGoesOnAtTheSavedLevelAndAWinKeepsTheNextOpenAfterARestart() throws Exception {
		Game.toRootMenu();
		Game.press(Game.FIRE);
		Rounds.toPlay();
		assertEquals(0, GameScreen.levelIndex);
		Rounds.win();
		assertEquals("level 2 opens", 1, GameUtils.progress);
		assertSame(GameScreen2.afterLevelMenu, Rounds.leadOn());
		// Item 3 of the after-level menu leads back to the root menu.
		Rounds.choose(GameScreen2.afterLevelMenu, 3);
		Game.waitForScreen(GameScreen2.rootMenu);
		Game.press(Game.FIRE);
		Rounds.toPlay();
		assertEquals("Play goes on at level 2", 1, GameScreen.levelIndex);

		// The program starts again (its statics rebuilt by startApp); the record store stays.
		synchronized (Game.canvas) {
			Field first = MainMidlet.class.getDeclaredField("firstStart");
			first.setAccessible(true);
			// Set by reflection so startApp runs as it does on a first start.
			first.setBoolean(null, true);
			GameScreen2.handle.startApp();
		}
		Game.toRootMenu();
		assertEquals("progress after a restart", 1, GameUtils.progress);
		Game.press(Game.FIRE);
		Rounds.toPlay();
		assertEquals(1, GameScreen.levelIndex);
	}
}
