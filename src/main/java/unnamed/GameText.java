/*
 * Holds a string as an array of glyph indices into its BitmapFont, with -1 marking a line break,
 * and keeps pixelWidth and lineCount matching that array. Text comes from a font resource id, a
 * Java string or another text's bytes; each constructor sets data before measureWidth and
 * countLines, which read it. wrapToWidth rewrites a text in place by inserting breaks, and drawing
 * is handed to the font.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameText {
	public static int defaultColor = BitmapFont.defaultColor;
	public static int accentColor = BitmapFont.accentColor;
	public static int shadowColor = BitmapFont.shadowColor;
	public static int borderColor = BitmapFont.borderColor;
	/** Ends at x, above y. */
	public static final int ANCHOR_BOTTOM_RIGHT = BitmapFont.ALIGN_TOP_RIGHT;
	/** From x, above y. */
	public static final int ANCHOR_BOTTOM_LEFT = BitmapFont.ALIGN_TOP;
	public int pixelWidth;
	protected byte[] data;
	public int lineCount;
	public BitmapFont font;

	public GameText(int textId, BitmapFont fontRef) {
		this.font = fontRef;
		this.data = fontRef.readText(textId);
		this.pixelWidth = this.font.measureWidth(this);
		this.countLines();
	}

	private GameText(byte[] data, BitmapFont fontRef) {
		this.font = fontRef;
		this.data = data;
		this.pixelWidth = this.font.measureWidth(this);
		this.countLines();
	}

	public GameText(String src, BitmapFont fontRef) {
		this.font = fontRef;
		this.data = new byte[src.length()];
		for (int i = 0; i < src.length(); ++i) {
			char ch = src.charAt(i);
			// a line break is stored as -1
			this.data[i] = ch != '\n' ? fontRef.indexOf(ch) : -1;
		}
		this.pixelWidth = fontRef.measureWidth(this);
		this.countLines();
	}

	/**
	 * With different fonts only an error is printed and str1 itself is returned, not a copy;
	 * otherwise both index arrays are joined and width and line count are measured anew.
	 */
	public static GameText concat(GameText str1, GameText str2) {
		GameText result = null;

		if (str1.font != str2.font) {
			System.err.println("GameString Error : concat possible only on same type of GameStrings!");
			return str1;
		}

		byte[] resultData = new byte[str1.data.length + str2.data.length];
		System.arraycopy(str1.data, 0, resultData, 0, str1.data.length);
		System.arraycopy(str2.data, 0, resultData, str1.data.length, str2.data.length);

		result = new GameText(resultData, str1.font);

		return result;
	}

	/**
	 * Rewrites source.data in place: widths are summed glyph by glyph, and on overflow or a break
	 * the line is cut at the last space since lineStart. Spaces and breaks right after a cut are
	 * dropped, so blank lines collapse. Example with glyph width 3 and maxWidth 10: in "ab cd" the
	 * sum reaches 12 at c, the cut falls on the space, giving "ab", break, "cd".
	 */
	public static void wrapToWidth(GameText source, int maxWidth) {
		int lineWidth = 0;
		int lineStart = 0;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(source.data.length);
		int pos = 0;

		while (true) {
			if (pos >= source.data.length) {
				break;
			}

			lineWidth += source.data[pos] != -1 ? source.font.glyphWidth(source.data[pos]) : 0;

			if (lineWidth > maxWidth || source.isCharAt(pos, '\n')) {
				lineWidth = 0;
				int breakPos = pos;

				// step back to the last word break of this line
				while (!source.isCharAt(pos, ' ') && !source.isCharAt(pos, '\n') && pos > lineStart) {
					--pos;
				}

				// No space on this line: it ends just before the overflowing glyph, which starts
				// the next line with its width already counted.
				if (pos == lineStart) {
					pos = breakPos;
					lineWidth = source.data[breakPos] != -1 ? source.font.glyphWidth(source.data[breakPos]) : 0;

					while (lineStart < pos) {
						buffer.write(source.data[lineStart++]);
					}
				} else {
					while (lineStart < pos) {
						buffer.write(source.data[lineStart++]);
					}
				}

				buffer.write(-1);

				for (lineStart = pos; lineStart < source.data.length
						&& (source.isCharAt(lineStart, ' ') || source.isCharAt(lineStart, '\n')); ++lineStart) {
				}
			}

			++pos;
		}

		for (int i = lineStart; i < source.data.length; ++i) {
			buffer.write(source.data[i]);
		}

		source.data = buffer.toByteArray();
		source.countLines();
		source.pixelWidth = source.font.measureWidth(source);
	}

	public final void draw(Graphics g, int x, int y, int align) {
		this.font.draw(g, x, y, align, this);
	}

	public final int length() {
		return this.data.length;
	}

	public final GameText substring(int start, int end) {
		byte[] dst = new byte[end - start];
		System.arraycopy(this.data, start, dst, 0, end - start);
		return new GameText(dst, this.font);
	}

	public final boolean isCharAt(int i, char ch) {
		return this.data[i] != -1 ? this.font.chars[this.data[i]] == ch : ch == '\n';
	}

	public final void setByte(int i, int val) {
		this.data[i] = (byte) val;
	}

	public final void countLines() {
		this.lineCount = 0;

		for (int i = 0; i < this.data.length; ++i) {
			if (this.data[i] == -1) {
				++this.lineCount;
			}
		}

		++this.lineCount;
	}

	/**
	 * Past the end the index of a space is returned, so readers can run beyond the text.
	 */
	public final int charAt(int i) {
		return i < this.data.length ? this.data[i] : this.font.indexOf(' ');
	}
}
