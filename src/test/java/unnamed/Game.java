package unnamed;

import app.MainMidlet;
import javax.microedition.lcdui.Canvas;

/**
 * The running game (see OnEmulator) and a player's keys. Every test class runs in a JVM of its
 * own.
 */
final class Game {
	/**
	 * UP to FIRE index the Canvas game-action table in code(), so they must stay 0 to 4 in that
	 * order. The soft keys sit outside that table.
	 */
	static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, SOFT_LEFT = 5, SOFT_RIGHT = 6;

	interface Condition {
		boolean holds();
	}

	static GameScreen2 canvas;

	static void start() {
		// Starts only once per JVM and waits until both the canvas and a current screen exist.
		if (canvas == null) {
			waitFor(new Condition() {
				public boolean holds() {
					return MainMidlet.getCanvas() != null && Screen.currentScreen != null;
				}
			});
			canvas = MainMidlet.getCanvas();
		}
	}

	/** Starts the game and answers the question at start: music off. */
	static void toRootMenu() {
		toRootMenu(false);
	}

	/** Starts the game and answers the question at start, Yes (music on) or No. */
	static void toRootMenu(boolean music) {
		start();
		// Fire skips whatever screens come before the start question.
		while (Screen.currentScreen != GameScreen2.popupMenu) {
			press(FIRE);
		}
		waitForScreen(GameScreen2.popupMenu);
		if (!music) {
			// Down moves the choice from Yes to No.
			press(DOWN);
		}
		press(FIRE);
		waitForScreen(GameScreen2.rootMenu);
	}

	static int code(int key) {
		switch (key) {
			case SOFT_LEFT:
				// Fixed codes for the soft keys, which have no game action to map through
				// getKeyCode.
				return -6;
			case SOFT_RIGHT:
				return -7;
			default:
				return canvas.getKeyCode(new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE}[key]);
		}
	}

	/** A press and a release, each handled by a frame of its own. */
	static void press(int key) {
		hold(key);
		release(key);
	}

	static void hold(int key) {
		canvas.keyPressed(code(key));
		frames(1);
	}

	static void release(int key) {
		canvas.keyReleased(code(key));
		frames(1);
	}

	/** Waits until the frame loop has run n more frames. */
	static void frames(int n) {
		// A frame is taken as 66 ms, plus 10 ms slack. For example, frames(2) waits until
		// lastFrameTime is 142 ms past its current value.
		final long end = GameScreen2.lastFrameTime + 66L * n + 10;
		waitFor(new Condition() {
			public boolean holds() {
				return GameScreen2.lastFrameTime >= end;
			}
		});
	}

	static void waitForScreen(final Screen screen) {
		waitFor(new Condition() {
			public boolean holds() {
				return Screen.currentScreen == screen;
			}
		});
		// The new screen then runs two frames before the test acts on it.
		frames(2);
	}

	static void waitFor(Condition condition) {
		// Every wait gives up after 30 s with an AssertionError, so a stuck game fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
