/*
 * Checks that level select lists 16 levels plus back, and that locked levels stay disabled and do
 * not start. A win on level 1 opens level 2, and that level can then be started.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class LevelMenuTest {

	@Test
	public void selectListsEveryLevelAndStartsOnlyTheOpenOnes() {
		Game.toRootMenu();
		ScrollMenu menu = GameScreen2.levelMenu;
		assertEquals("16 levels and back", 17, menu.items.length);
		// Before any win, level 2 (index 1) is disabled.
		assertTrue(menu.items[1].disabled);
		Game.press(Game.FIRE);
		Rounds.toPlay();
		Rounds.win();
		assertSame(GameScreen2.afterLevelMenu, Rounds.leadOn());
		// Item 2 of the after-level menu leads to level select.
		Rounds.choose(GameScreen2.afterLevelMenu, 2);
		Game.waitForScreen(menu);
		for (int i = 0; i < 16; i++) {
			// After one win, only indices 0 and 1 are open.
			assertEquals("level " + (i + 1) + " locked", i > 1, menu.items[i].disabled);
		}
		Rounds.choose(menu, 4);
		assertSame("a locked level does not start", menu, Screen.currentScreen);
		Rounds.choose(menu, 1);
		Rounds.toPlay();
		// Starting item 1 plays level index 1.
		assertEquals(1, GameScreen.levelIndex);
	}
}
