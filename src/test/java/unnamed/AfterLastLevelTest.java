package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class AfterLastLevelTest {

	/** The last level sends its own result elsewhere; the levels after it keep afterLevelMenu. */
	@Test
	public void aLaterResultStillLeadsToTheMenuAfterALevel() {
		Game.toRootMenu();
		// 15 opens all sixteen levels, and Fire on the root menu plays the level reached, the last
		// one.
		GameUtils.progress = 15;
		Game.press(Game.FIRE);
		Rounds.toPlay();
		Rounds.lose();
		// Losing the last level leads to levelMenu; level 1 is then picked from it.
		assertSame(GameScreen2.levelMenu, Rounds.leadOn());
		Rounds.choose(GameScreen2.levelMenu, 0);
		Rounds.toPlay();
		Rounds.lose();
		assertSame("level 1's result leads to afterLevelMenu", GameScreen2.afterLevelMenu, Rounds.leadOn());
	}
}
