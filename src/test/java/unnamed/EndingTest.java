/*
 * Starts from a saved game at the last level, where a win leads through the ending on gameScreen
 * to demoScreen and back to rootMenu, and a loss leads to levelMenu rather than afterLevelMenu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class EndingTest {

	@Test
	public void winningTheLastLevelEndsTheGameInAnEndingThatCanBeLeftAndLosingItLeadsToTheLevels() {
		Game.toRootMenu();
		GameUtils.progress = 15; // a saved game at the last level
		Game.press(Game.FIRE);
		Rounds.toPlay();
		assertEquals(15, GameScreen.levelIndex);
		Rounds.win();
		Game.press(Game.SOFT_LEFT);
		assertSame(GameScreen2.gameScreen, Screen.currentScreen);
		assertEquals("the game-complete text (119)", 6, GameScreen.endState);
		Game.press(Game.SOFT_LEFT);
		Game.waitForScreen(GameScreen2.demoScreen);
		// The first soft right leaves demoScreen and a second reaches rootMenu.
		Game.press(Game.SOFT_RIGHT);
		Game.frames(2);
		assertNotSame("the ending can be left", GameScreen2.demoScreen, Screen.currentScreen);
		Game.press(Game.SOFT_RIGHT);
		Game.waitForScreen(GameScreen2.rootMenu);

		Game.press(Game.FIRE);
		Rounds.toPlay();
		assertEquals(15, GameScreen.levelIndex);
		Rounds.lose();
		assertSame(GameScreen2.levelMenu, Rounds.leadOn());
	}
}
