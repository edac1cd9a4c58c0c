package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class BriefingTest {

	@Test
	public void playBriefsAlongTheCameraRouteThenTheKeysSteerTheSpinner() {
		Game.toRootMenu();
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.gameScreen);
		assertEquals(0, GameScreen.levelIndex);
		Game.press(Game.SOFT_LEFT);
		LevelLoader route = GameScreen2.levelLoader;
		int texts = 0;
		for (int k = 0; GameScreen2.activeListener == null; k++) {
			assertTrue("the briefing ends at the route's end", k <= route.size());
			int layer = route.current().layer;
			if (layer >= 0) {
				assertTrue(GameScreen2.hudVisible);
				synchronized (Game.canvas) {
					GameText text = new GameText(layer, GameScreen2.textFont);
					for (int i = 0; i < 4; i++) {
						assertEquals("marker " + route.index + " shows text " + layer, text.charAt(i), GameScreen2.fullText.charAt(i));
					}
				}
				texts++;
			}
			Game.press(Game.FIRE);
		}
		assertTrue(texts > 0);
		Spinner spinner = GameScreen2.activeSpinner;
		assertSame(spinner, GameScreen2.activeListener);
		int x = spinner.x;
		Game.hold(Game.RIGHT);
		Game.frames(8);
		Game.release(Game.RIGHT);
		assertTrue("the Spinner moves right", spinner.x > x);
	}
}
