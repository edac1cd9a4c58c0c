/*
 * Plays the first two levels to check the four items of afterLevelMenu: Continue stays locked
 * until a win raises progress, Restart reloads the level, and item 3 leads back to rootMenu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class AfterLevelMenuTest {

	@Test
	public void continueWaitsForTheNextLevelRestartReplaysAndBackLeadsHome() {
		Game.toRootMenu();
		Game.press(Game.FIRE);
		Rounds.toPlay();
		Spinner lost = GameScreen2.activeSpinner;
		Rounds.lose();
		assertSame(GameScreen2.afterLevelMenu, Rounds.leadOn());
		assertEquals(4, GameScreen2.afterLevelMenu.items.length);
		// finishStage locks item 0 while levelIndex + 1 exceeds GameUtils.progress, so a loss on
		// level 1 leaves it locked.
		assertTrue("level 2 is locked", GameScreen2.afterLevelMenu.items[0].disabled);
		Rounds.choose(GameScreen2.afterLevelMenu, 0);
		assertSame("Continue does nothing while locked", GameScreen2.afterLevelMenu, Screen.currentScreen);

		Rounds.choose(GameScreen2.afterLevelMenu, 1);
		Rounds.toPlay();
		assertEquals(0, GameScreen.levelIndex);
		assertNotSame("Restart reloads the level", lost, GameScreen2.activeSpinner);
		Rounds.win();
		assertFalse("the win opens level 2", GameScreen2.afterLevelMenu.items[0].disabled);
		assertSame(GameScreen2.afterLevelMenu, Rounds.leadOn());
		Rounds.choose(GameScreen2.afterLevelMenu, 0);
		Rounds.toPlay();
		assertEquals(1, GameScreen.levelIndex);

		Rounds.lose();
		assertSame(GameScreen2.afterLevelMenu, Rounds.leadOn());
		assertTrue("level 3 is locked", GameScreen2.afterLevelMenu.items[0].disabled);
		// Item 3 is the backText Overlay that buildMenus points at rootMenu.
		Rounds.choose(GameScreen2.afterLevelMenu, 3);
		Game.waitForScreen(GameScreen2.rootMenu);
	}
}
