/*
 * Starts the game, passes the loading and title splashes and the two-item start question to reach
 * the root menu, then checks that the level behind the menus animates and that menu selection
 * wraps.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class StartTest {

	@Test
	public void splashesAndQuestionLeadToTheRootMenuOverTheMovingLevel() {
		Game.start();
		Game.waitForScreen(GameScreen2.loadingSplash);
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.titleSplash);
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.popupMenu);
		// The question at start: Yes or No, and either leads to the root menu.
		assertEquals(2, GameScreen2.popupMenu.items.length);
		// DOWN selects the second item; after firing it, the test expects music to be off.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.rootMenu);
		assertEquals(0, GameUtils.musicEnabled);

		// Level -1 runs behind the menus: its creatures move and the camera follows its route.
		assertSame(GameScreen2.gameScreen, GameScreen2.activeView);
		assertTrue(GameScreen2.entities.size() > 0);
		Lever lever = null;
		// No bound: the loop relies on the entity list holding a Lever, since get throws once past
		// its end.
		for (int i = 0; lever == null; i++) {
			if (GameScreen2.entities.get(i) instanceof Lever) {
				lever = (Lever) GameScreen2.entities.get(i);
			}
		}
		// Snapshot of the lever's position, compared after 90 frames.
		Vec3 before = new Vec3(lever);
		int marker = GameScreen2.levelLoader.index;
		Game.frames(90);
		assertTrue(before.x != lever.x || before.y != lever.y);
		assertTrue(marker != GameScreen2.levelLoader.index);

		Game.press(Game.DOWN);
		assertEquals(1, GameScreen2.rootMenu.indexOfCurrent());
		// From item 1, UP reaches 0 and then wraps to 4.
		Game.press(Game.UP);
		Game.press(Game.UP);
		assertEquals(4, GameScreen2.rootMenu.indexOfCurrent());
		// From 4, DOWN wraps to 0 and then reaches 1, which opens the options menu.
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.optionsMenu);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.rootMenu);
	}
}
