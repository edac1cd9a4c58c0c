/*
 * MakeResources: writes every resource the game reads into src/main/resources (text.ftxt; the
 * images 111 114 456 468 469 470 471; gfx.dat; tiles.dat; map.dat; menu.mid) from
 * tools/strings.txt, tools/levels/*.txt and LevelData.frameOffsets (the sprite anchors).
 * Run from the repository root: java tools/MakeResources.java (JDK only, headless; the same bytes
 * on every run). The art is a placeholder: one plain colour per kind of thing.
 *
 * strings.txt: "id<TAB>text" per line, "\n" a line break. In all inputs a line starting ";" is a comment.
 * tools/levels/*.txt, one file per map section:
 *   level N         -1: the level behind the menus and in the Help demo; 0..15: the levels
 *   name TEXT       the level's name (stored, not shown)
 *   time M:SS       time limit (stored in ticks of 66 ms)
 *   need A B        A levers and B levers that must end in their pens
 *   #....#          a map row: each line starting '#', top row first; square, 14..24 cells,
 *                   the outer ring wall. One character per cell:
 *       #  wall (blocked)   .  grass               ,  sand (kind 8: dust)
 *       ~  water (kind 2)   =  deep water (kind 7) d  dip (kind 4)     u  rise (kind 10)
 *       h  hill (kind 9)    A  pen A               B  pen B
 *       > < ^ v  conveyor throwing right, left, up, down
 *   route NAME c,r[:id] ...     markers at cells (column,row); ":id" is a text the camera shows
 *                               and waits on there (none: -1, it passes on by itself)
 *   camera NAME / end NAME      the briefing camera route (entity 12) / the end route (13)
 *   KIND c,r ... [p=N] [r=NAME] entities, one per cell; p: parameter, r: a route to follow.
 *       KIND: mine tower launcher (p: aim in degrees) walker (p: 0 lies along x, 1 along y)
 *             leverA leverB hunter4 hunter8 spinner emitter
 *   obj TYPE[:VAR] c,r ...      scenery 0..12; type 0 with VAR 0/5/3/6 shows frames 4-8/9-13/14-18/19-23
 */
import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

public class MakeResources {
	static final Path OUT = Paths.get("src/main/resources");
	static final int TILE = 24, CELL = 600;

	public static void main(String[] args) throws Exception {
		// Set before the first AWT call, so fonts and images work without a display.
		System.setProperty("java.awt.headless", "true");
		Files.createDirectories(OUT);
		TreeMap<Integer, String> text = new TreeMap<>();
		for (String line : Files.readAllLines(Paths.get("tools/strings.txt"))) {
			if (line.isBlank() || line.startsWith(";")) continue;
			int tab = line.indexOf('\t');
			// An id given twice fails, and "\n" in the text becomes a line break.
			if (text.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1).replace("\\n", "\n")) != null)
				fail("strings.txt: id twice: " + line);
		}
		// The font is built from every string's characters, and maps need the texts to check the
		// camera's text ids.
		write("text.ftxt", font(text));
		images();
		write("gfx.dat", gfx());
		write("tiles.dat", tiles());
		write("map.dat", maps(text));
		write("menu.mid", midi());
	}

	static void write(String name, byte[] data) throws IOException {
		Files.write(OUT.resolve(name), data);
		System.out.println(name + ": " + data.length + " bytes");
	}

	static void fail(String msg) { throw new IllegalStateException(msg); }

	// ------------------------------------------------------------ images

	/** A complete PNG, stored with a palette (PLTE, and tRNS when the image has transparency). */
	static byte[] png(BufferedImage img) throws IOException {
		int w = img.getWidth(), h = img.getHeight();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		LinkedHashMap<Integer, Integer> pal = new LinkedHashMap<>();
		// Every fully transparent pixel becomes 0, so all of them share one palette entry. Entries
		// go in order of first appearance, so the output is the same on each run.
		for (int i = 0; i < px.length; i++) pal.putIfAbsent(px[i] = (px[i] >>> 24) == 0 ? 0 : px[i], pal.size());
		int n = pal.size();
		// An 8-bit index holds at most 256 entries.
		if (n > 256) fail("too many colours");
		byte[][] c = new byte[4][n];
		for (int rgb : pal.keySet())
			for (int k = 0; k < 4; k++) c[k][pal.get(rgb)] = (byte) (rgb >> (k == 3 ? 24 : 16 - 8 * k));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, n, c[0], c[1], c[2], c[3]));
		byte[] data = ((DataBufferByte) out.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < px.length; i++) data[i] = (byte) (int) pal.get(px[i]);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bo);
		return bo.toByteArray();
	}

	/** The game's compact image: IHDR, PLTE, tRNS (or short -1), then IDAT in 8192-byte pieces. */
	static byte[] compact(BufferedImage img) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(png(img)));
		// Skips the 8-byte PNG signature.
		in.skipBytes(8);
		Map<String, byte[]> chunks = new HashMap<>();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		for (String type = ""; !type.equals("IEND"); ) {
			// Only IDAT drops its CRC; the other chunks keep theirs, and these are written out
			// after the data.
			byte[] t = new byte[4], body = new byte[in.readInt() + 4]; // data, then its CRC
			in.readFully(t);
			in.readFully(body);
			type = new String(t, "US-ASCII");
			if (type.equals("IDAT")) idat.write(body, 0, body.length - 4);
			else chunks.put(type, body);
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		for (String t : new String[] {"IHDR", "PLTE", "tRNS"}) {
			byte[] c = chunks.get(t);
			// A short length without the CRC, then data and CRC; -1 when the chunk is absent, as
			// tRNS is for an opaque image.
			o.writeShort(c == null ? -1 : c.length - 4);
			if (c != null) o.write(c);
		}
		byte[] all = idat.toByteArray();
		// Each piece is a short length, the data and a CRC over "IDAT" and the data, as in a PNG
		// chunk. 20000 bytes give 8192, 8192, 3616; 16384 bytes give 8192, 8192, 0.
		for (int pos = 0, len = 8192; len == 8192; pos += 8192) { // the last piece is under 8192, maybe 0
			len = Math.min(8192, all.length - pos);
			CRC32 crc = new CRC32();
			crc.update("IDAT".getBytes("US-ASCII"));
			crc.update(all, pos, len);
			o.writeShort(len);
			o.write(all, pos, len);
			o.writeInt((int) crc.getValue());
		}
		return bo.toByteArray();
	}

	static BufferedImage image(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

	static Graphics2D gr(BufferedImage img) { // plain pixels: no smoothing of shapes or text
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		return g;
	}

	static void fill(Graphics2D g, int rgb, int x, int y, int w, int h, boolean oval) {
		g.setColor(new Color(rgb));
		if (oval) g.fillOval(x, y, w, h); else g.fillRect(x, y, w, h);
		g.setColor(new Color(rgb).darker().darker()); // a 1 px darker rim
		// One pixel smaller so the rim lies on the fill's own edge.
		if (oval) g.drawOval(x, y, w - 1, h - 1); else g.drawRect(x, y, w - 1, h - 1);
	}

	/** White text with a 1 px dark outline; (x, y) is the start of its baseline. */
	static void outlined(Graphics2D g, String s, int x, int y) {
		g.setColor(new Color(0x202020));
		// Nine copies at offsets -1..1 each way; the white copy then covers the middle.
		for (int d = 0; d < 9; d++) g.drawString(s, x + d % 3 - 1, y + d / 3 - 1);
		g.setColor(Color.WHITE);
		g.drawString(s, x, y);
	}

	static void images() throws IOException {
		write("456", compact(splash("LOADING", 0x2F4F6F)));
		write("469", compact(splash("HERDING", 0x3F7F3A)));
		BufferedImage img = image(44, 44); // HUD portrait; 470, an open mouth, blinks on it at (23, 29)
		Graphics2D g = gr(img);
		fill(g, 0x3A6EA5, 0, 0, 44, 44, false);
		fill(g, 0x2050A0, 12, 36, 31, 8, false);
		fill(g, 0xF0C090, 15, 8, 29, 29, true);
		g.setColor(new Color(0x202020));
		g.fillRect(23, 18, 3, 3);
		g.fillRect(32, 18, 3, 3);
		g.drawLine(25, 31, 33, 31);
		write("468", compact(img));
		g = gr(img = image(12, 6));
		fill(g, 0x903030, 0, 0, 12, 6, true);
		write("470", compact(img));
		g = gr(img = image(16, 10)); // arrow on the menu frame
		int[] xs = {0, 9, 9, 15, 9, 9, 0}, ys = {3, 3, 0, 5, 10, 6, 6};
		g.setColor(Color.WHITE);
		g.fillPolygon(xs, ys, 7);
		g.setColor(new Color(0x443300));
		g.drawPolygon(xs, ys, 7);
		write("111", compact(img));
		g = gr(img = image(14, 14)); // the selected menu row, tiled across
		fill(g, 0x9C4A00, 0, 0, 14, 14, false);
		g.setColor(new Color(0xC8701A));
		g.drawLine(0, 0, 13, 0);
		write("114", compact(img));
		fill(gr(img = image(16, 16)), 0x808080, 0, 0, 16, 16, false); // loaded, never drawn
		write("471", compact(img));
	}

	static BufferedImage splash(String title, int rgb) {
		BufferedImage img = image(150, 120);
		Graphics2D g = gr(img);
		fill(g, rgb, 0, 0, 150, 120, false);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		outlined(g, title, (150 - g.getFontMetrics().stringWidth(title)) / 2, 44);
		fill(g, 0x5DAE4B, 14, 62, 122, 44, false);
		fill(g, 0xFFD000, 30, 76, 16, 16, true);
		fill(g, 0xFF4FA0, 56, 84, 16, 16, true);
		fill(g, 0x3070FF, 96, 74, 22, 22, true);
		return img;
	}

	// ------------------------------------------------------------ text.ftxt

	static final String ICONS = "$#^*"; // HUD: clock, A levers left, levers penned, B levers left

	static byte[] font(TreeMap<Integer, String> text) throws IOException {
		// The fixed head gives fixed indices: digit d is glyph d + 1, and the icons are glyphs 16
		// to 19.
		StringBuilder chars = new StringBuilder(" 0123456789-':/_" + ICONS); // glyph 0, the fallback, is a space
		TreeSet<Character> more = new TreeSet<>();
		for (String s : text.values()) for (char c : s.toCharArray()) more.add(c);
		// The rest come in character order, each once; '\n' is not a glyph.
		for (char c : more) if (c != '\n' && chars.indexOf("" + c) < 0) chars.append(c);
		if (chars.length() > 254) fail("too many glyphs"); // index 255 would read as a line break
		// The head is the magic, the count, one offset per id and the block's size, which is 12 +
		// 4n bytes. Offsets count from the file's start. Ids missing from strings.txt become empty
		// strings, and an empty strings.txt fails at lastKey.
		int n = text.lastKey() + 1, head = 12 + 4 * n;
		ByteArrayOutputStream block = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(block), o = new DataOutputStream(file);
		o.writeInt(1111904050);
		o.writeInt(n);
		for (int id = 0; id < n; id++) { // each string: short length, glyph indices, -1 a line break
			String s = text.getOrDefault(id, "");
			o.writeInt(head + block.size());
			b.writeShort(s.length());
			// Glyph indices fit a byte since there are at most 254; a line break is written as -1,
			// byte 255.
			for (char c : s.toCharArray()) b.writeByte(c == '\n' ? -1 : chars.indexOf("" + c));
		}
		o.writeInt(block.size());
		block.writeTo(o);
		// The glyph count as one byte, then each glyph as a 2-byte char.
		o.writeByte(chars.length());
		o.writeChars(chars.toString());
		// Every glyph gets the same rows: the ink of all of them, plus the outline.
		Font f = new Font(Font.SANS_SERIF, Font.BOLD, 11);
		Graphics2D m = gr(image(1, 1));
		Rectangle ink = f.createGlyphVector(m.getFontRenderContext(), chars.toString()).getPixelBounds(null, 0, 0);
		// Two rows more for the outline. Icons are at most 9 px and 4 less than the row, centred:
		// ink 12 high gives h 14, s 9, y 2.
		int h = ink.height + 2, s = Math.min(h - 4, 9), y = (h - s) / 2;
		FontMetrics fm = m.getFontMetrics(f);
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			int icon = ICONS.indexOf(c);
			// Two columns more for the outline; an icon is s + 4 wide.
			BufferedImage img = image(icon < 0 ? fm.charWidth(c) + 2 : s + 4, h);
			Graphics2D g = gr(img);
			g.setFont(f);
			// ink.y is the ink's top above the baseline (negative), so 1 - ink.y puts the tallest
			// glyph's top at row 1.
			if (icon < 0) outlined(g, "" + c, 1, 1 - ink.y);
			else fill(g, new int[] {0xFFFFFF, 0xFFD000, 0x40C040, 0xFF4FA0}[icon], 1, y, s, s, icon != 2);
			if (icon == 0) { // clock hands
				g.drawLine(1 + s / 2, y + 2, 1 + s / 2, y + s / 2);
				g.drawLine(1 + s / 2, y + s / 2, s - 1, y + s / 2);
			}
			// Glyphs are stored as plain PNG behind a short length, not in the compact form.
			byte[] p = png(img);
			o.writeShort(p.length);
			o.write(p);
		}
		return file.toByteArray();
	}

	// ------------------------------------------------------------ gfx.dat

	static byte[] gfx() throws IOException {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/unnamed/LevelData.java")));
		src = src.substring(src.indexOf("frameOffsets"));
		// Every integer from "frameOffsets" to the next "};" is taken, so nothing else numeric may
		// stand in between.
		Matcher m = Pattern.compile("-?\\d+").matcher(src.substring(0, src.indexOf("};")));
		List<Integer> off = new ArrayList<>();
		while (m.find()) off.add(Integer.parseInt(m.group()));
		// 142 frames of 4 values; only the first two of each, the x and y offsets, are used.
		if (off.size() != 142 * 4) fail("LevelData.frameOffsets should have 142 rows of 4");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		for (int i = 0; i < 142; i++) {
			// A short 0 comes before each frame, and -1 ends the list.
			o.writeShort(0);
			o.write(compact(frame(i, off.get(4 * i), off.get(4 * i + 1))));
		}
		o.writeShort(-1);
		return bo.toByteArray();
	}

	/** Frame i, which the game draws with its top-left at anchor + (ox, oy). */
	static BufferedImage frame(int i, int ox, int oy) {
		// A negative offset puts the anchor inside the image, which is then twice that size (at
		// least 8) so the anchor is central; otherwise the size is 24. ox -10 gives w 20, ax 10.
		int w = ox < 0 ? Math.max(8, -2 * ox) : 24, h = oy < 0 ? Math.max(8, -2 * oy) : 24, ax = -ox, ay = -oy;
		if (i == 28) return body(w, h, ax, ay, 9, 0xB0602A, -1, 0); // launcher base
		if (i == 34) return body(w, h, ax, ay, 7, 0x181818, -1, 0); // mine
		// Quarter q gets notch eighth 2q.
		if (i >= 35 && i <= 38) return body(w, h, ax, ay, 10, 0x909090, (i - 35) * 2, 0); // tower by quarter
		// Frames 49..56 are pink B levers and 57..64 yellow A levers; the heading is (i - 49) % 8.
		if (i >= 49 && i <= 64) return body(w, h, ax, ay, 6, i < 57 ? 0xFF4FA0 : 0xFFD000, (i - 49) % 8, 0); // levers B, A
		if (i >= 65 && i <= 136) { // spinner, kind-8 hunter, kind-4 hunter: 8 headings x 3 steps
			int k = i - 65;
			// k / 24 picks the colour, k % 24 / 3 the heading and k % 3 - 1 the bob of -1..1.
			// Frame 100 is k 35: colour 1, heading 3, bob +1.
			return body(w, h, ax, ay, k < 24 ? 8 : 7, new int[] {0x3070FF, 0xE02020, 0xFF8C00}[k / 24], k % 24 / 3, k % 3 - 1);
		}
		BufferedImage img = image(w, h);
		Graphics2D g = gr(img);
		if (i >= 39 && i <= 46) { // launcher gauge by eighth: a red bar growing
			// The bar is 3 to 24 long for frames 39 to 46 and is kept inside the image.
			int len = 3 * (i - 38), x = Math.max(0, Math.min(w - len - 1, ax - 12));
			fill(g, 0xFF3030, x, Math.max(0, Math.min(h - 4, ay - 14)), len + 1, 4, false);
		} else if (i == 47 || i == 48) fill(g, 0x8040B0, 1, 1, w - 2, h - 2, true); // walker (raft), by facing
		else if (i >= 137 && i <= 139) { // spark
			// Radius 3, 6 or 9.
			int r = 3 * (i - 136);
			g.setColor(Color.WHITE);
			g.drawLine(ax - r, ay, ax + r, ay);
			g.drawLine(ax, ay - r, ax, ay + r);
			g.fillOval(ax - r / 2, ay - r / 2, r, r);
		} else { // scenery: houses (type 0 and type 7 parts) brown, the rest dark green
			int sw = Math.min(w - 2, 30), sh = Math.min(h - 2, 30);
			boolean house = i >= 4 && i <= 23 || i >= 29 && i <= 32 || i == 141;
			fill(g, house ? 0x8B5A2B : 0x2E6B30, (w - sw) / 2, (h - sh) / 2, sw, sh, !house);
		}
		return img;
	}

	/** A round body of radius r about the anchor (moved in just enough to fit), a dark notch
	 *  toward heading eighth e (0 right, then counter-clockwise; -1 none), bobbed dy pixels. */
	static BufferedImage body(int w, int h, int ax, int ay, int r, int rgb, int e, int dy) {
		// The centre stays at the anchor but at least r + 1 from the left and r + 2 from the top;
		// the image grows to hold the body plus 2 px.
		int cx = Math.max(ax, r + 1), cy = Math.max(ay, r + 2) + dy;
		BufferedImage img = image(Math.max(w, cx + r + 2), Math.max(h, cy + r + 2));
		Graphics2D g = gr(img);
		fill(g, rgb, cx - r, cy - r, 2 * r + 1, 2 * r + 1, true);
		// y is subtracted because image rows grow downward; the 3 px notch sits r - 3 from the
		// centre.
		if (e >= 0) g.fillRect(cx - 1 + (int) Math.round((r - 3) * Math.cos(e * Math.PI / 4)),
				cy - 1 - (int) Math.round((r - 3) * Math.sin(e * Math.PI / 4)), 3, 3);
		return img;
	}

	// ------------------------------------------------------------ tiles.dat

	/** Per map character: tile image, flag bits, and draw transform (the conveyor arrow points
	 *  right; Level swaps stored 5 and 6, so 2 mirrors, 5 turns it up, 6 turns it down). */
	static final String LEGEND = "#.,~=duhAB<>^v";
	/**
	 * The four conveyors share tile 10 and differ only in XFORM_OF.
	 */
	static final int[] TILE_OF = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10};
	static final int[] FLAG_OF = {16, 0, 0, 0, 0, 0, 0, 0, 32, 64, 1, 2, 4, 8};
	static final int[] XFORM_OF = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 5, 6};
	/** Per tile image: colour and kind. */
	static final int[] TILE_RGB = {0x4A4A4A, 0x5DAE4B, 0xD9C27A, 0x3A78D0, 0x1F4C9E, 0x8CCB6E, 0x3C8232,
			0x9A9A48, 0xF0E68C, 0xF4C2D7, 0x8C96A0};
	static final int[] TILE_KIND = {0, 0, 8, 2, 7, 4, 10, 9, 0, 0, 0};

	static byte[] tiles() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		// The tile count as a short, then each tile as an int length and a PNG.
		o.writeShort(TILE_RGB.length);
		for (int i = 0; i < TILE_RGB.length; i++) {
			BufferedImage img = image(TILE, TILE);
			Graphics2D g = gr(img);
			g.setColor(new Color(TILE_RGB[i]));
			g.fillRect(0, 0, TILE, TILE);
			if (i == 10) { // conveyor arrow
				g.setColor(new Color(0x303840));
				g.fillRect(4, 10, 10, 4);
				g.fillPolygon(new int[] {13, 20, 13}, new int[] {5, 12, 19}, 3);
			}
			byte[] p = png(img);
			o.writeInt(p.length);
			o.write(p);
		}
		return bo.toByteArray();
	}

	// ------------------------------------------------------------ map.dat

	static final List<String> KINDS = Arrays.asList("mine", "tower", "launcher", "walker", "leverA",
			"leverB", "-", "-", "hunter4", "hunter8", "spinner", "emitter", "camera", "end");

	static class Level {
		/**
		 * id -99 stays when a file has no "level" line, and it then fails the check in maps.
		 */
		int id = -99, time, needA, needB, n;
		String name = "", file;
		List<String> rows = new ArrayList<>(), routeNames = new ArrayList<>();
		List<int[]> routes = new ArrayList<>(); // per marker: column, row, text id
		List<int[]> ents = new ArrayList<>();   // type, parameter, route index, column, row
		Map<Integer, Integer> objs = new HashMap<>(); // cell index -> object byte

		void fail(String why) { MakeResources.fail(file + ": " + why); }

		int[] cell(String tok) {
			// ":-1" is appended so that "c,r" gets text -1; with "c,r:id" the extra -1 is ignored.
			// Only the column and row are range-checked.
			int[] c = Arrays.stream((tok + ":-1").split("[,:]")).mapToInt(Integer::parseInt).toArray();
			if (c[0] < 0 || c[1] < 0 || c[0] >= n || c[1] >= n) fail("cell out of the map: " + tok);
			return c;
		}

		int route(String name) {
			if (!routeNames.contains(name)) fail("no route " + name);
			return routeNames.indexOf(name);
		}
	}

	static Level parse(Path p, Map<Integer, String> text) throws IOException {
		Level l = new Level();
		l.file = p.getFileName().toString();
		List<String> lines = Files.readAllLines(p);
		// Rows are gathered first so n is known before any cell is checked.
		for (String line : lines) if (line.startsWith("#")) l.rows.add(line.trim());
		l.n = l.rows.size();
		for (String line : lines) // routes first, so that anything may name them
			if (line.startsWith("route ")) {
				String[] w = line.trim().split("\\s+");
				l.routeNames.add(w[1]);
				// Three ints per cell word after "route NAME".
				int[] m = new int[3 * w.length - 6];
				for (int i = 2; i < w.length; i++) System.arraycopy(l.cell(w[i]), 0, m, 3 * i - 6, 3);
				l.routes.add(m);
			}
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			int type = KINDS.indexOf(w[0]), param = 0, route = -1;
			if (line.isBlank() || line.startsWith(";") || line.startsWith("#") || w[0].equals("route")) continue;
			else if (w[0].equals("level")) l.id = Integer.parseInt(w[1]);
			else if (w[0].equals("name")) l.name = line.trim().substring(5);
			else if (w[0].equals("time")) l.time = (Integer.parseInt(w[1].split(":")[0]) * 60 + Integer.parseInt(w[1].split(":")[1])) * 1000 / 66;
			else if (w[0].equals("need")) { l.needA = Integer.parseInt(w[1]); l.needB = Integer.parseInt(w[2]); }
			else if (w[0].equals("obj")) {
				// "2:5" reads as type 2, variant 5, and "2" as variant 0; a negative value fails
				// through cell's range check.
				int[] tv = l.cell(w[1].replace(':', ',') + ",0"); // type, variant
				if (tv[0] > 12 || tv[1] > 7) l.fail("bad object " + w[1]);
				for (int i = 2; i < w.length; i++) {
					int[] c = l.cell(w[i]);
					// Type + 1 goes in the low 5 bits with the variant above, so 0 means no
					// object; type 0 variant 5 is 161.
					if (l.objs.put(c[1] * l.n + c[0], tv[0] + 1 | tv[1] << 5) != null) l.fail("two objects at " + w[i]);
				}
			} else if (type >= 12) { // camera, end: placed at the route's first marker
				int[] m = l.routes.get(route = l.route(w[1]));
				l.ents.add(new int[] {type, 0, route, m[0], m[1]});
			} else {
				if (type < 0) l.fail("unknown line: " + line);
				// p= and r= apply to every cell on the line, wherever they stand.
				for (String t : w) if (t.startsWith("p=")) param = Integer.parseInt(t.substring(2));
					else if (t.startsWith("r=")) route = l.route(t.substring(2));
				// Every word that holds a comma is a cell.
				for (String t : w) if (t.contains(",")) { int[] c = l.cell(t); l.ents.add(new int[] {type, param, route, c[0], c[1]}); }
			}
		}
		// Checks: the level must load, and must be winnable.
		int[] count = new int[14];
		for (int[] e : l.ents) count[e[0]]++;
		String all = String.join("", l.rows);
		// count[10] is the spinner and count[12] the camera.
		if (l.n < 14 || l.n > 24 || l.rows.stream().anyMatch(r -> r.length() != l.n) || count[10] != 1 || count[12] != 1)
			l.fail("needs a square map of 14..24 rows, one spinner and one camera");
		if (l.needA > count[4] || l.needB > count[5] || count[4] > 0 && all.indexOf('A') < 0 || count[5] > 0 && all.indexOf('B') < 0)
			l.fail("needs pens and at least as many levers as it asks for");
		for (int i = 0; i < all.length(); i++)
			if (LEGEND.indexOf(all.charAt(i)) < 0 || all.charAt(i) != '#' && (i / l.n % (l.n - 1) == 0 || i % l.n % (l.n - 1) == 0))
				l.fail("bad map character, or no wall, at " + i % l.n + "," + i / l.n);
		int[] cam = l.routes.get(l.ents.stream().filter(e -> e[0] == 12).findFirst().get()[2]);
		for (int k = 2; k < cam.length; k += 3) // the menu level (state 6) takes no keys: its markers must pass on
			if (l.id < 0 ? cam[k] >= 0 : cam[k] >= 0 && text.getOrDefault(cam[k], "").isEmpty()) l.fail("bad camera text " + cam[k]);
		for (int[] e : l.ents) {
			// Emitters (11), cameras and ends may stand on a wall.
			if (e[0] < 11 && all.charAt(e[4] * l.n + e[3]) == '#') l.fail(KINDS.get(e[0]) + " in a wall at " + e[3] + "," + e[4]);
			if (e[0] == 2 && (e[1] < 0 || e[1] > 359) || e[0] == 3 && (e[1] & ~1) != 0) l.fail("bad parameter " + e[1]);
			// Only for levels 0..15: the camera route's last marker must be on the spinner's cell.
			if (e[0] == 10 && l.id >= 0 && (cam[cam.length - 3] != e[3] || cam[cam.length - 2] != e[4])) l.fail("the camera must end at the spinner");
		}
		return l;
	}

	static byte[] maps(Map<Integer, String> text) throws IOException {
		List<Level> levels = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get("tools/levels"), "*.txt")) {
			for (Path p : ds) levels.add(parse(p, text));
		}
		// Sorted by id, so file names do not matter.
		levels.sort(Comparator.comparingInt(l -> l.id));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		for (int i = 0; i < 17; i++) {
			Level l = levels.get(i);
			// Exactly 17 files with ids -1 to 15, one section each, in order.
			if (levels.size() != 17 || l.id != i - 1) fail("need one file for each level -1..15");
			byte[] s = section(l);
			o.writeShort(s.length); // Level.loadLevel reads (and ignores) this length as the section's first short
			o.write(s);
		}
		return bo.toByteArray();
	}

	static byte[] section(Level l) throws IOException {
		int n = l.n;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		// 9 is the length of "tiles.dat", which is written next as 2-byte chars.
		for (int v : new int[] {n, n, TILE, 9}) o.writeShort(v); // columns, rows, tile size, the tile file's name
		o.writeChars("tiles.dat");
		o.writeShort(TILE); // a tile image's width and height
		o.writeShort(TILE);
		for (int k : TILE_KIND) o.writeByte(k);
		// Three layers of n * n bytes, row by row: tile, then transform, then flags.
		for (int[] table : new int[][] {TILE_OF, XFORM_OF, FLAG_OF})
			for (String row : l.rows) for (char c : row.toCharArray()) o.writeByte(table[LEGEND.indexOf(c)]);
		// Scenery, run-length: a skip count, then per object cell its byte and the next skip count
		// (none after the map's last cell); an object byte 0 fills gaps longer than 255.
		int run = 0;
		boolean endsOnObject = false;
		// With one object at cell 3 of a 16 x 16 map the bytes are 3, the object, then 252. An
		// object after 300 empty cells gives 255, 0, 44, the object.
		for (int i = 0; i < n * n; i++) {
			int obj = l.objs.getOrDefault(i, 0);
			if (obj == 0 && run < 255) { run++; continue; }
			o.writeByte(run);
			o.writeByte(obj);
			run = 0;
			endsOnObject = i == n * n - 1;
		}
		// No trailing count when the last cell was written.
		if (!endsOnObject) o.writeByte(run);
		o.writeShort(l.name.length());
		o.writeChars(l.name);
		// Three ints follow: the time in ticks, the A levers needed and the B levers needed.
		o.writeShort(3);
		for (int v : new int[] {l.time, l.needA, l.needB}) o.writeInt(v);
		o.writeShort(l.routes.size());
		for (int[] m : l.routes) {
			o.writeShort(0);
			// The marker count, then each marker's x, y and text id.
			o.writeShort(m.length / 3);
			for (int i = 0; i < m.length; i += 3) {
				xy(o, n, m[i], m[i + 1]);
				o.writeShort(m[i + 2]);
			}
		}
		o.writeShort(l.ents.size());
		for (int[] e : l.ents) {
			o.writeByte(e[0]);
			o.writeShort(e[1]);
			o.writeShort(e[2]);
			xy(o, n, e[3], e[4]);
		}
		return bo.toByteArray();
	}

	/** A cell's centre: 600 units a cell, 0 in the map's middle; y is stored as 600 - y. */
	static void xy(DataOutputStream o, int n, int c, int r) throws IOException {
		// With n 16: column 7 gives x 0, column 0 gives -4200 and column 15 gives 4800; row 0
		// gives y 4800 and row 7 gives 600.
		o.writeShort(c * CELL + CELL / 2 - (n - 1) * CELL / 2);
		o.writeShort(CELL - (r * CELL + CELL / 2 - (n - 1) * CELL / 2));
	}

	// ------------------------------------------------------------ menu.mid

	/** Standard MIDI file, format 0: a 4-bar tune (channel 0) over a bass line (channel 1). */
	static byte[] midi() throws IOException {
		int[][] voices = { // pitch, length in beats
			{64, 1, 67, 1, 72, 1, 67, 1, 69, 1, 67, 1, 64, 1, 62, 1, 60, 1, 64, 1, 67, 1, 64, 1, 62, 2, 60, 2},
			{48, 4, 45, 4, 48, 4, 43, 4}};
		ByteArrayOutputStream tr = new ByteArrayOutputStream();
		tr.write(new byte[] {0, -1, 0x51, 3, 0x07, (byte) 0xA1, 0x20, // tempo: 500000 us a beat
			0, -1, 0x58, 4, 4, 2, 24, 8, // 4/4
			0, (byte) 0xC0, 11, 0, (byte) 0xC1, 32}); // vibraphone, acoustic bass
		int last = 0;
		// Note-offs come before note-ons on each beat, so a note ends before the next one on its
		// channel starts.
		for (int beat = 0; beat <= 16; beat++) // per beat: notes ending, then notes starting
			for (int on = 0; on < 2; on++)
				for (int v = 0; v < 2; v++)
					for (int i = 0, t = 0; i < voices[v].length; t += voices[v][i + 1], i += 2)
						if ((on == 1 ? t : t + voices[v][i + 1]) == beat) {
							// A 2-beat gap is 192 ticks, written 0x81 0x40; two bytes hold up to
							// 16383.
							int d = (beat - last) * 96; // delta time, a variable-length number
							if (d > 127) tr.write(0x80 | d >> 7);
							tr.write(d & 0x7F);
							// Status 0x80 (off) or 0x90 (on) plus the channel. Note-ons have
							// velocity 90 for the tune and 70 for the bass; note-offs have 64.
							tr.write(new byte[] {(byte) (0x80 | on << 4 | v), (byte) voices[v][i], (byte) (on == 1 ? 90 - 20 * v : 64)});
							// Deltas count from the previous event's beat.
							last = beat;
						}
		tr.write(new byte[] {0, -1, 0x2F, 0});
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeBytes("MThd");
		for (int v : new int[] {0, 6, 0, 1, 96}) o.writeShort(v); // header length 6, format 0, 1 track, 96 ticks a beat
		o.writeBytes("MTrk");
		o.writeInt(tr.size());
		tr.writeTo(o);
		return bo.toByteArray();
	}
}
