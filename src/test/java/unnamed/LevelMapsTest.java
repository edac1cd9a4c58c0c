/*
 * Loads section -1, the level behind the menus, and then the section of each of the 16 levels in
 * GameScreen2.levelIds, calling Level.loadLevel directly under the canvas lock. For each build it
 * checks that section ids are distinct, that there is one Spinner and it becomes the active one,
 * that vehicles start on open dry cells, that there is a non-empty route, a positive time, and
 * lever needs that the levers and pen flags can meet. gameScreen.onEnter runs in finally, whether
 * or not an assertion fails.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class LevelMapsTest {

	/** Sections -1..15 of /map.dat through Level.loadLevel, the level behind the menus first. */
	@Test
	public void everySectionLoadsWithItsSpinnerRouteTimeAndNeedsThatItsLeversAndPensCanMeet() {
		Game.toRootMenu();
		assertEquals(16, GameScreen2.levelIds.length);
		// used makes two levels that share one section fail.
		boolean[] used = new boolean[16];
		synchronized (Game.canvas) {
			try {
				for (int i = -1; i < 16; i++) {
					// Index -1 loads section -1, the menu level.
					int id = i < 0 ? -1 : GameScreen2.levelIds[i];
					String at = "level " + i + ", section " + id + ": ";
					if (i >= 0) {
						assertTrue(at + "a level of its own", id >= 0 && id < 16 && !used[id]);
						used[id] = true;
					}
					GameScreen2.entities.clear();
					GameScreen2.activeSpinner = null;
					// Cleared so that activeSpinner and levelLoader can only have been set by this
					// load.
					GameScreen2.levelLoader = null;
					assertTrue(at + "loads", Level.loadLevel(id, GameScreen2.screenWidth, GameScreen2.screenHeight));
					int spinners = 0;
					Object spinner = null;
					// Indexed by Lever.mode. The counts of modes 1 and 2 are compared with the
					// needs in sectionOffsets[1] and [2].
					int[] levers = new int[3];
					for (int k = 0; k < Level.objects.size(); k++) {
						Object o = Level.objects.elementAt(k);
						if (o instanceof Spinner || o instanceof Lever) {
							Vehicle v = (Vehicle) o;
							if (o instanceof Spinner) {
								spinners++;
								spinner = o;
							} else {
								levers[((Lever) o).mode]++;
							}
							// groundHeight is called for the Level.currentKind it leaves behind,
							// which the water check reads.
							Level.groundHeight(v.getBounds());
							assertFalse(at + "starts on a blocked cell: " + cell(v), Level.isFlaggedAt(v.x, v.y));
							assertTrue(at + "starts in water: " + cell(v), Level.currentKind != 2 && Level.currentKind != 7);
						}
					}
					assertEquals(at + "spinners", 1, spinners);
					assertSame(at + "the player's Spinner", spinner, GameScreen2.activeSpinner);
					Route route = GameScreen2.levelLoader;
					assertTrue(at + "a camera route", route != null && route.size() > 0);
					int texts = 0;
					for (int k = 0; k < route.size(); k++) {
						int layer = ((Marker) route.get(k)).layer;
						// Behind the menus (state 6) no key is taken: every marker must pass on.
						assertTrue(at + "marker text " + layer, i >= 0 || layer == -1);
						// Layer -1 marks a marker with no text. Any other layer must name a
						// non-empty text.
						if (layer >= 0) {
							assertTrue(at + "text " + layer, new GameText(layer, GameScreen2.textFont).length() > 0);
							texts++;
						}
					}
					assertTrue(at + "a briefing", i < 0 || texts > 0);
					int[] s = Level.sectionOffsets;
					assertTrue(at + "time", s[0] > 0);
					assertTrue(at + "needs something", i < 0 || s[1] + s[2] > 0);
					// No more A needed than there are A levers, and if any are needed, some tile
					// must carry flag 0x80.
					assertTrue(at + "A needed " + s[1] + " of " + levers[1], s[1] <= levers[1] && (s[1] == 0 || hasPen(0x80)));
					assertTrue(at + "B needed " + s[2] + " of " + levers[2], s[2] <= levers[2] && (s[2] == 0 || hasPen(0x100)));
				}
			} finally {
				GameScreen2.gameScreen.onEnter();
			}
		}
	}

	/**
	 * Each row's own length is used, so rows of differing length are scanned whole.
	 */
	private static boolean hasPen(int flag) {
		for (int r = 0; r < Level.tileFlags.length; r++) {
			for (int c = 0; c < Level.tileFlags[r].length; c++) {
				if ((Level.tileFlags[r][c] & flag) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tile column and row of v, used only in failure messages.
	 */
	private static String cell(Vec3 v) {
		return Level.toTileX(v.x) + "," + Level.toTileY(v.y);
	}
}
