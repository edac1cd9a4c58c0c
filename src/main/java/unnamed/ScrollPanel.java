package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A long text in a menu box; Menu's actions 6 and 7 move targetOffset and offset eases toward it.
 */
public final class ScrollPanel extends MenuItem {
	public GameText list;
	public int offset;
	public int targetOffset;

	public ScrollPanel(GameText label, int textId, int width) {
		super(label);
		list = new GameText(textId, label.font);
		// ScrollMenu draws its items 28 pixels in from either side of the screen.
		GameText.wrapToWidth(list, width - 56);
	}

	public final void tick() {
		// The offset moves a quarter of the gap each tick and snaps once the gap is under 4: a gap
		// of 10 steps 2, a gap of 3 snaps.
		int step = (targetOffset - offset) / 4;
		offset = step != 0 ? offset + step : targetOffset;
	}

	/**
	 * Lines are lineHeight + 3 apart, the step the scroll bounds in Menu count with.
	 */
	public final void paint(Graphics g, int x, int y) {
		int lineStep = list.font.lineHeight + 3;
		int start = 0;
		int top = y + offset;
		for (int i = 0; i <= list.length(); i++) {
			// -1 marks a line break; the last line is drawn when i reaches the length.
			if (i == list.length() || list.charAt(i) == -1) {
				list.substring(start, i).draw(g, x, top, 0);
				top += lineStep;
				start = i + 1;
			}
		}
	}
}
