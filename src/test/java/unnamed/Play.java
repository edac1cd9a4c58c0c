package unnamed;

import java.lang.reflect.Field;

/** Levels started from the root menu or loaded under the frame lock, and GameScreen's private state. */
final class Play {
	/**
	 * Cell size in the same shifted units as entity x and y: 600 << 16 = 39321600.
	 */
	static final int TILE = 600 << 16;

	/** GameScreen's private static field, first set to value unless that is null. */
	static Object get(String name, Integer value) {
		try {
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			// Only Integer values are written, so only int fields can be set this way.
			if (value != null) {
				f.set(null, value);
			}
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object get(String name) {
		return get(name, null);
	}

	static void set(String name, int value) {
		get(name, Integer.valueOf(value));
	}

	static int state() {
		return ((Integer) get("prevState")).intValue();
	}

	static int delay() {
		return ((Integer) get("stateDelay")).intValue();
	}

	static void waitState(final int s) {
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return state() == s;
			}
		});
	}

	static void menu() {
		// With no canvas yet, the game starts from scratch; otherwise the root menu is set
		// directly from wherever the game is.
		if (Game.canvas == null) {
			Game.toRootMenu();
		} else {
			Screen.currentScreen = GameScreen2.rootMenu;
			Game.waitForScreen(GameScreen2.rootMenu);
		}
	}

	/** Play (root menu, action 28) with GameUtils.progress at k. */
	static void start(int k) {
		menu();
		// Up until item 0, Play, is selected.
		while (GameScreen2.rootMenu.indexOfCurrent() != 0) {
			Game.press(Game.UP);
		}
		GameUtils.progress = k;
		GameScreen2.finishStage();
		Game.press(Game.FIRE);
		Game.waitForScreen(GameScreen2.gameScreen);
	}

	/** Level k in play, its briefing skipped with key 5. */
	static void play(int k) {
		start(k);
		// Two soft-left presses skip the briefing, and state 2 is then play.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.SOFT_LEFT);
		waitState(2);
	}

	/** Map section k + 1 alone, as the level behind the menus; call it holding the frame lock. */
	static void load(int k) {
		// Clears what the last level left, so the loaded section alone fills entities, tasks and
		// slots.
		GameScreen2.entities.clear();
		GameScreen2.activeSpinner = null;
		GameScreen2.taskList = null;
		for (int i = 0; i < GameScreen2.slotCount; i++) {
			GameScreen2.slotState[i] = -1;
		}
		if (!Level.loadLevel(k, GameScreen2.screenWidth, GameScreen2.screenHeight)) {
			throw new AssertionError("level " + k);
		}
	}

	/** The n-th entity of class c. */
	static Object find(Class c, int n) {
		for (int i = 0; i < GameScreen2.entities.size(); i++) {
			// n counts down only on matches, so n = 0 returns the first instance and n = 2 the
			// third.
			if (c.isInstance(GameScreen2.entities.get(i)) && n-- == 0) {
				return GameScreen2.entities.get(i);
			}
		}
		throw new AssertionError(c + " missing");
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			GameScreen2.updateEffects();
		}
	}

	/** Puts v at the centre of cell (c, r). */
	static void cell(Vec3 v, int c, int r) {
		// For c = 4, x is 4.5 cells, 176947200, minus Level.centerOffsetX.
		v.setXY(c * TILE + TILE / 2 - Level.centerOffsetX, r * TILE + TILE / 2 - Level.centerOffsetY);
	}

	/** The text as drawn, line breaks as spaces. */
	static String text(GameText t) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < t.length(); i++) {
			// -1 marks a line break; any other value indexes font.chars.
			s.append(t.data[i] == -1 ? ' ' : t.font.chars[t.data[i]]);
		}
		return s.toString();
	}

	static String text(int id) {
		return text(new GameText(id, GameScreen2.textFont));
	}

	static String label(String name) {
		return text((GameText) get(name));
	}
}
