package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class ExitTest {

	/** The MIDlet that MicroEmulator runs (its own MIDletBridge, not the MIDlet loader's copy). */
	private static Object runningMidlet() throws Exception {
		return Class.forName("org.microemu.MIDletBridge", true, Thread.currentThread().getContextClassLoader())
				.getMethod("getCurrentMIDlet").invoke(null);
	}

	@Test
	public void noGoesBackAndYesEndsTheProgram() throws Exception {
		Game.toRootMenu(false);
		// Item 4 of the root menu opens the exit menu, and its item 1, No, returns with the MIDlet
		// still running.
		Ui.open(4, GameScreen2.exitMenu);
		Ui.open(1, GameScreen2.rootMenu);
		assertSame(GameScreen2.handle, runningMidlet());

		Ui.open(4, GameScreen2.exitMenu);
		Game.press(Game.UP);
		// Yes: the frame loop ends, so no frame follows to wait for.
		Game.canvas.keyPressed(Game.code(Game.FIRE));
		long frame = -1;
		// Polls every 300 ms, at most 20 times (6 s), until two reads of lastFrameTime agree. The
		// 500 ms after that confirm that no frame came later.
		for (int i = 0; i < 20 && frame != GameScreen2.lastFrameTime; i++) {
			frame = GameScreen2.lastFrameTime;
			Thread.sleep(300);
		}
		Thread.sleep(500);
		assertEquals("frames stopped", frame, GameScreen2.lastFrameTime);
		// Headless MicroEmulator (no --quit) keeps the JVM and runs its launcher instead.
		assertNotSame(GameScreen2.handle, runningMidlet());
	}
}
