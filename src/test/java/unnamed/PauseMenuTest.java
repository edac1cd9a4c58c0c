/*
 * Plays level 0 and uses the pause dialog, read from GameScreen's private dialog field. Continuing
 * freezes and then resumes the clock, and restart brings a new Spinner. Item 2 switches music on.
 * Holding the right soft key for 80 frames pens every A lever and ends the level with end state 4.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 5: the pause menu in play. */
@RunWith(OnEmulator.class)
public class PauseMenuTest {

	static ScrollMenu dialog() {
		// null while no dialog is open, which choose and the test check after each choice.
		return (ScrollMenu) Play.get("dialog");
	}

	/** Opens the pause menu and chooses item i with up, down and fire. */
	static void choose(int i) {
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, dialog().indexOfCurrent());
		Game.press(Game.UP);
		// The dialog opens on item 0, and up wraps to item 2, so it has three items.
		assertEquals(2, dialog().indexOfCurrent());
		// Down steps from 2 with wrap-around: for i = 1 it goes 2, 0, 1, which is two presses.
		for (int n = 2; n != i; n = (n + 1) % 3) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertNull(dialog());
	}

	@Test
	public void pauseMenuContinuesRestartsSwitchesMusicAndAHeldBackKeyPensAll() {
		Play.play(0);
		Spinner spinner = GameScreen2.activeSpinner;
		Game.hold(Game.RIGHT);
		// The dialog opens while right is still held, and right is released under it.
		Game.press(Game.SOFT_RIGHT);
		Game.release(Game.RIGHT);
		ScrollMenu menu = dialog();
		assertEquals(Play.text(26), Play.text(menu.items[0].label));
		assertEquals(Play.text(25), Play.text(menu.items[1].label));
		assertEquals(Play.text(23), Play.text(menu.items[2].label));
		int x = spinner.x, delay = Play.delay();
		Game.frames(5);
		// stateDelay does not change over 5 frames, so the clock stops while paused.
		assertEquals("paused", delay, Play.delay());
		assertEquals(x, spinner.x);
		Game.press(Game.FIRE);
		assertNull(dialog());
		Game.frames(3);
		assertTrue(Play.delay() < delay);
		// The Spinner does not keep moving from the key held before pausing.
		assertEquals("stopped on pausing", x, spinner.x);

		choose(1);
		assertEquals("restarted", 0, Play.state());
		assertNotSame(spinner, GameScreen2.activeSpinner);
		Game.press(Game.SOFT_LEFT);
		// After a restart (state 0), two left soft presses skip ahead to play, state 2.
		Game.press(Game.SOFT_LEFT);
		Play.waitState(2);

		choose(2);
		assertEquals(1, GameUtils.musicEnabled);
		Game.press(Game.SOFT_RIGHT);
		// With music on, item 2's label changes to text 24.
		assertEquals(Play.text(24), Play.text(dialog().items[2].label));
		Game.hold(Game.SOFT_RIGHT);
		Game.frames(80);
		Game.release(Game.SOFT_RIGHT);
		assertNull(dialog());
		assertEquals(GameScreen2.countA, GameScreen2.doneA);
		Play.waitState(3);
		// The held key ends the level with all A levers done and end state 4.
		assertEquals(4, GameScreen.endState);
	}
}
