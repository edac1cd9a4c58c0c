package unnamed;

/** A level played through the running game: into play, a win, a loss, a menu choice. */
final class Rounds {
	/** From a level's title (state 0): the left soft key skips the title and the briefing. */
	static void toPlay() {
		Game.waitForScreen(GameScreen2.gameScreen);
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.SOFT_LEFT);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				// Play has begun once the spinner exists and is the one taking keys.
				return GameScreen2.activeSpinner != null && GameScreen2.activeListener == GameScreen2.activeSpinner;
			}
		});
	}

	/** The game's own rule: right soft key held over 5 s in the pause menu pens every lever. */
	static void win() {
		// The press opens the pause menu and the hold is timed from there; 5.3 s leaves margin
		// over the 5 s rule.
		Game.press(Game.SOFT_RIGHT);
		Game.hold(Game.SOFT_RIGHT);
		try {
			Thread.sleep(5300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		Game.release(Game.SOFT_RIGHT);
		toResult(4);
	}

	/** The Spinner is lost (Spinner.halt, as water or a tower calls it). */
	static void lose() {
		synchronized (Game.canvas) {
			GameScreen2.activeSpinner.halt(0);
		}
		toResult(0);
	}

	private static void toResult(final int endState) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				// No active listener: the result is up and nothing takes keys.
				return GameScreen.endState == endState && GameScreen2.activeListener == null;
			}
		});
		Game.frames(2);
	}

	/** The left soft key after a result; returns the screen it leads to. */
	static Screen leadOn() {
		Game.press(Game.SOFT_LEFT);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Screen.currentScreen != GameScreen2.gameScreen;
			}
		});
		Game.frames(2);
		return Screen.currentScreen;
	}

	/** Down to item index of the menu, then fire. */
	static void choose(Menu menu, int index) {
		// Bounded by the item count, so an index that is never reached stops after one pass
		// instead of looping.
		for (int i = 0; i < menu.items.length && menu.indexOfCurrent() != index; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.frames(2);
	}
}
