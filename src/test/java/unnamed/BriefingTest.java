package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: Play starts the level reached; its briefing follows the camera route and types each marker's text. */
@RunWith(OnEmulator.class)
public class BriefingTest {

	@Test
	public void playBriefsTheLevelReachedThenKeysTypeOnPassAndSkip() {
		Play.start(1);
		assertEquals(1, GameScreen.levelIndex);
		// State 0 comes before the briefing, with the text box still hidden.
		assertEquals(0, Play.state());
		assertFalse(GameScreen2.hudVisible);
		Play.waitState(1);
		assertTrue(GameScreen2.hudVisible);
		assertEquals(0, GameScreen2.levelLoader.index);
		assertEquals(Play.text(43), Play.text(GameScreen2.fullText));
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return GameScreen2.warning;
			}
		});
		// warning is set when the box is full, and typing then waits for a key.
		int typed = GameScreen2.charIndex;
		Game.frames(3);
		assertEquals("a full box waits", typed, GameScreen2.charIndex);
		Game.press(Game.DOWN);
		assertTrue(GameScreen2.charIndex > typed);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return GameScreen2.isTextEnd();
			}
		});
		Game.press(Game.DOWN);
		// marker 1 has no text: the camera goes on from it to marker 2 by itself once it is there
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return GameScreen2.levelLoader.index == 2;
			}
		});
		int[] camera = (int[]) Play.get("viewOffset");
		Vec3 off = new Vec3(camera[0], camera[1]);
		off.subtractXY((Vec3) GameScreen2.levelLoader.get(1));
		// The camera should be within two tiles of marker 1 when the route reaches marker 2.
		assertTrue("camera " + (off.lengthXY() >> 16) + " units from marker 1", off.lengthXY() < 2 * Play.TILE);
		assertEquals(Play.text(44), Play.text(GameScreen2.fullText));
		Game.press(Game.FIRE);
		Play.waitState(2);
		assertFalse(GameScreen2.hudVisible);
		assertSame(GameScreen2.activeSpinner, GameScreen2.activeListener);

		Play.start(1);
		// Each left soft key press skips one stage: first to the briefing, then to play.
		Game.press(Game.SOFT_LEFT);
		assertEquals(1, Play.state());
		Game.press(Game.SOFT_LEFT);
		assertEquals(2, Play.state());
	}
}
