package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class MenuTest {

	@Test
	public void backKeyAndBackItemsLeadToTheParentAndMistakesChangeNothing() {
		Game.toRootMenu(false);
		// The back key on the root menu: nothing happens.
		Game.press(Game.DOWN);
		Game.press(Game.SOFT_RIGHT);
		Game.frames(3);
		assertSame(GameScreen2.rootMenu, Screen.currentScreen);
		assertEquals(1, GameScreen2.rootMenu.indexOfCurrent());

		// Options > Music, back twice with the key.
		Ui.open(1, GameScreen2.optionsMenu);
		Ui.open(0, GameScreen2.musicMenu);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.optionsMenu);
		// Backing out of the music menu with the key keeps the No given at start.
		assertEquals(0, GameUtils.musicEnabled);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.rootMenu);
		// Help, back with its back item.
		Ui.open(2, GameScreen2.helpMenu);
		Ui.open(3, GameScreen2.rootMenu);

		// Fire on a disabled item: a locked level.
		int mode = GameScreen.pendingMode, level = GameScreen.levelIndex;
		// The level menu is set directly, since fire on Play would start a level.
		Screen.currentScreen = GameScreen2.levelMenu;
		Game.waitForScreen(GameScreen2.levelMenu);
		// Down selects the second level, locked at a fresh start.
		Game.press(Game.DOWN);
		assertTrue(GameScreen2.levelMenu.current.disabled);
		Game.press(Game.FIRE);
		Game.frames(3);
		assertSame(GameScreen2.levelMenu, Screen.currentScreen);
		assertEquals(mode, GameScreen.pendingMode);
		assertEquals(level, GameScreen.levelIndex);

		// A list of one item paints.
		new ScrollMenu(new MenuItem[] {new Overlay(GameScreen2.yesText)}, Menu.DEFAULT_ACTIONS)
				.paint(Image.createImage(176, 220).getGraphics(), 176, 220);
	}
}
