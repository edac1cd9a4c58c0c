/*
 * Checks play rules by calling GameScreen, Level and the effect code directly under the canvas
 * lock, not through keys. It covers lever counting in pens, the end-state decision in end, the
 * typed briefing box, the map reader against tools/levels/level03.txt, effect slots and sparks,
 * and PNG reading from a stream that gives one byte per read. Each test first reaches the root
 * menu or a level title, then holds Game.canvas while it calls update, paint or ticks, so its
 * calls do not interleave with the running game's frames.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that play rests on: pens, win and lose, the HUD box, the map reader, effects, reads. */
@RunWith(OnEmulator.class)
public class RulesTest {
	@Test
	public void aLeverCountsOnceInItsOwnPenAndUncountsOnLeaving() {
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(2);
			Lever a = (Lever) Play.find(Lever.class, 0), b = (Lever) Play.find(Lever.class, 2);
			// Counters are zeroed so the checks see only the placements below.
			GameScreen2.doneA = GameScreen2.doneB = 0;
			Play.cell(a, 2, 2);
			// b in pen A must not count as a B.
			Play.cell(b, 3, 3);
			Play.ticks(2);
			assertEquals(1, GameScreen2.doneA);
			assertEquals("B in pen A", 0, GameScreen2.doneB);
			Play.cell(b, 12, 2);
			Play.cell(a, 6, 6);
			// Moving a out and b into pen B changes both counts: they follow where each lever is
			// now, not a one-time entry.
			Play.ticks(1);
			assertEquals(0, GameScreen2.doneA);
			assertEquals(1, GameScreen2.doneB);
		}
	}

	/** Level 2's end after four ticks of play (-1: none): its totals are A 2, B 2, required A 2, B 1. */
	static int end(int countA, int doneA, int countB, int doneB, int delay) {
		GameScreen gs = GameScreen2.gameScreen;
		Graphics g = Image.createImage(176, 220).getGraphics();
		GameScreen2.restart();
		GameScreen.setNextState(2);
		gs.paint(g, 176, 220);
		// The counters and the clock are set after the first paint, so the four updates judge
		// these values.
		GameScreen2.countA = countA;
		GameScreen2.doneA = doneA;
		GameScreen2.countB = countB;
		GameScreen2.doneB = doneB;
		Play.set("stateDelay", delay);
		for (int i = 0; i < 4; i++) {
			gs.update();
		}
		gs.paint(g, 176, 220);
		// State 3 means a result was reached; -1 means play goes on.
		return Play.state() == 3 ? GameScreen.endState : -1;
	}

	@Test
	public void winAndLoseChecks() {
		Play.start(2);
		synchronized (Game.canvas) {
			assertEquals("all penned", 4, end(2, 2, 2, 2, 900));
			// B has 2, 1 is penned and time is left, so there is no end yet. With delay 1 the same
			// counts give 3, because B's need of 1 is met.
			assertEquals("one more B can still be penned", -1, end(2, 2, 2, 1, 900));
			assertEquals("targets met, none left to pen", 3, end(2, 2, 1, 1, 900));
			// countA 1 is below the A need of 2, so A can never be met: result 2.
			assertEquals("too few A", 2, end(1, 0, 2, 0, 900));
			assertEquals("too few B", 2, end(2, 0, 0, 0, 900));
			assertEquals("time up, targets met", 3, end(2, 2, 2, 1, 1));
			assertEquals("time up", 1, end(2, 1, 2, 1, 1));
		}
	}

	@Test
	public void hudBoxTypesAGlyphATickAndWaitsAfterThreeLines() {
		Play.start(1);
		Play.waitState(1);
		synchronized (Game.canvas) {
			GameScreen gs = GameScreen2.gameScreen;
			// Layer 15 puts text 15 into fullText, which the loop types out one glyph per update.
			GameScreen2.selectLayer(15);
			GameText full = GameScreen2.fullText;
			assertEquals(Play.text(15), Play.text(full));
			int[] lines = GameScreen2.lineOffsets;
			int pauses = 0;
			while (!GameScreen2.isTextEnd()) {
				int typed = GameScreen2.charIndex;
				gs.update();
				// warning marks a full box waiting for key event 1, which the test then sends.
				if (GameScreen2.warning) {
					// full: the last three lines typed are in view, the break after them waits
					assertEquals(3 * pauses, GameScreen2.windowStart);
					assertEquals(lines[3 * pauses + 3] - 1, GameScreen2.charIndex);
					gs.onEvent(1);
					pauses++;
				}
				int i = GameScreen2.charIndex, from = GameScreen2.windowStart, to = from + GameScreen2.windowLen;
				// Otherwise exactly one glyph was typed, at most three lines are shown, and
				// charIndex lies within them.
				assertTrue(GameScreen2.warning || i == typed + 1 && to - from <= 3 && lines[from] <= i && i <= lines[to]);
				assertEquals(Play.text(full.substring(0, i)), Play.text(GameScreen2.shownText.substring(0, i)));
				assertEquals("", Play.text(GameScreen2.shownText.substring(i, full.length())).trim());
			}
			// A text of 7 lines pauses (7 - 1) / 3 = 2 times.
			assertEquals((full.lineCount - 1) / 3, pauses);
			gs.onEvent(1);
			// Route index 1 shows key 1 moved on past the finished box.
			assertEquals("key 1 passes the typed box", 1, GameScreen2.levelLoader.index);
		}
	}

	@Test
	public void mapSectionReaderBuildsLevel3AsItsReadableMapSays() throws IOException {
		// The path is relative, so the test must run from the project root.
		List<String> file = Files.readAllLines(Paths.get("tools/levels/level03.txt"));
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(3);
			// 3:30 is 210 s, and 210 * 1000 / 66 = 3181 in integer division.
			assertArrayEquals("time 3:30 in ticks, need 2 1", new int[] {3181, 2, 1}, Level.sectionOffsets);
			int row = 0, entity = 0;
			Vec3 at = new Vec3();
			for (String line : file) {
				String[] w = line.split(" ");
				// Map rows start with '#'. Each of the 16 characters is looked up in "#AB<>^v",
				// and any other character expects flag 0.
				if (w[0].startsWith("#")) {
					for (int c = 0; c < 16; c++) {
						int k = "#AB<>^v".indexOf(w[0].charAt(c));
						// For example, 'A' is index 1 and expects 0x80, and '<' is index 3 and
						// expects 4.
						assertEquals(c + "," + row, k < 0 ? 0 : new int[] {0x40, 0x80, 0x100, 4, 8, 0x10, 0x20}[k], Level.tileFlags[row][c]);
						Play.cell(at, c, row);
						Level.groundHeight(at.getBounds());
						// '~' cells must read as kind 2, and every other cell as 0.
						assertEquals(w[0].charAt(c) == '~' ? 2 : 0, Level.currentKind);
					}
					row++;
				}
				// A route line has one extra word before its entries, so its entries begin at word
				// 2.
				for (int i = w[0].equals("route") ? 2 : 1; i < w.length; i++) {
					if (!w[0].matches("route|spinner|lever[AB]")) {
						break;
					}
					// An entry is c,r, or c,r:layer for route markers.
					String[] cr = w[i].split("[,:]");
					Play.cell(at, Integer.parseInt(cr[0]), Integer.parseInt(cr[1]));
					if (w[0].equals("route")) {
						Marker m = (Marker) GameScreen2.levelLoader.get(i - 2);
						assertEquals(at.x, m.x);
						assertEquals(at.y, m.y);
						assertEquals(Integer.parseInt(cr[2]), m.layer);
					} else {
						// Entities are expected in the same order as the file's lines.
						Vehicle v = (Vehicle) GameScreen2.entities.get(entity++);
						// indexOf / 7 gives 0 for spinner, 8 / 7 = 1 for leverA and 15 / 7 = 2 for
						// leverB: the expected Lever.mode, with the Spinner taken as 0.
						assertEquals(w[0], "spinner leverA leverB".indexOf(w[0]) / 7, v instanceof Lever ? ((Lever) v).mode : 0);
						assertEquals(w[0], at.x, v.x);
						assertEquals(w[0], at.y, v.y);
					}
				}
			}
			assertEquals(Level.tileFlags.length, row);
			assertEquals(6, entity);
			// Level 3's file gives six vehicles and three route markers.
			assertEquals(3, GameScreen2.levelLoader.size());
		}
	}

	@Test
	public void effectSlotsLiveTheirRepeatsAndDrawWhereTheyHappen() {
		Play.menu();
		synchronized (Game.canvas) {
			Play.load(-1);
			GameScreen gs = GameScreen2.gameScreen;
			GameScreen2.spawnEffect(600 << 16, 0, 2, 2);
			GameScreen2.spawnEffect(0, 600 << 16, 8, -1);
			for (int t = 1; t <= 32; t++) {
				gs.update();
				// Slot 0's state steps every 4 ticks through 0..3, which is 16 ticks per run. Its
				// 2 repeats end at tick 32 with -1.
				assertEquals(t < 32 ? t / 4 % 4 : -1, GameScreen2.slotState[0]);
			}
			gs.update();
			assertTrue("a negative repeat loops", GameScreen2.slotState[1] >= 0);
			Image image = Image.createImage(40, 40);
			// the splash again (the level's emitter may have taken the freed slot)
			Arrays.fill(GameScreen2.slotState, -1);
			GameScreen2.spawnEffect(600 << 16, 0, 2, 1);
			GameScreen2.drawEffects(image.getGraphics(), 24 - 20, -20, 8);
			assertEquals("no splash over the objects", 0, pixels(image, 0x80C0FF));
			// Drawn with 8 the splash is left out, and with 6 it shows.
			GameScreen2.drawEffects(image.getGraphics(), 24 - 20, -20, 6);
			assertTrue(pixels(image, 0x80C0FF) > 0);

			// the emitter smokes where it stands; a spark lives 300 ticks in taskList and Level.objects
			Emitter emitter = (Emitter) Play.find(Emitter.class, 0);
			Lever lever = (Lever) Play.find(Lever.class, 0);
			Arrays.fill(GameScreen2.slotState, -1);
			lever.halt(2);
			// halt(2) on the lever leaves a Spark at taskList index 0.
			Spark spark = (Spark) GameScreen2.taskList.get(0);
			Play.ticks(16);
			// Within 16 ticks the emitter's smoke takes slot 0 at the emitter's own position.
			assertEquals(8, GameScreen2.slotFlags[0]);
			assertEquals(emitter.x, GameScreen2.slotX[0]);
			assertEquals(emitter.y, GameScreen2.slotY[0]);
			Play.ticks(284);
			assertTrue(Level.objects.contains(spark));
			Play.ticks(3);
			// The spark is still present after 16 + 284 = 300 ticks and gone 3 ticks later.
			assertFalse(Level.objects.contains(spark));
			assertEquals(0, GameScreen2.taskList.size());
		}
	}

	/** Pixels of colour rgb within 6 of (20, 20), where the effect happened. */
	static int pixels(Image image, int rgb) {
		int[] argb = new int[12 * 12];
		// Reads the 12 by 12 block at (14,14), which covers 6 pixels on each side of (20,20).
		image.getRGB(argb, 0, 12, 14, 14, 12, 12);
		int n = 0;
		for (int i = 0; i < argb.length; i++) {
			// Alpha is masked off before the colour is compared.
			n += (argb[i] & 0xFFFFFF) == rgb ? 1 : 0;
		}
		return n;
	}

	@Test
	public void imagesReadWholeFromAStreamThatGivesAByteAtATime() throws Exception {
		final InputStream in = GameUtils.openResource("/111");
		InputStream trickle = new InputStream() {
			public int read() throws IOException {
				return in.read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				// Each bulk read returns at most one byte, so readPngBytes must keep reading until
				// the image is whole.
				return in.read(b, off, Math.min(len, 1));
			}
		};
		byte[] png = GameUtils.readPngBytes(new DataInputStream(trickle), true);
		// The bytes must match those read straight from the resource.
		assertArrayEquals(GameUtils.readPngBytes(GameUtils.openResource("/111"), true), png);
		assertNotNull(Image.createImage(png, 0, png.length));
	}
}
