/*
 * Draws a menu as up to three rows inside a decorated box and shifts the visible window so the
 * current item stays in view. Beside the rows it draws a scroll bar, a title frame, a marker
 * before disabled items, and footer and back labels. When the current item is a ScrollPanel, the
 * box fills the screen below the title and the bar follows the panel's target offset instead of
 * the selection. Labels wider than their space slide back and forth on a clock-driven cycle.
 * drawFrame is also used by other screens to draw the same border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu
extends Menu {
    /**
     * Loaded on the first paint and shared by every instance.
     */
    private static Image highlightTile;
    /**
     * Created by onEnter, which therefore has to run before a menu with a parent is painted.
     */
    private static GameText backLabel;
    private int scrollOffset = 0;
    public boolean showTitle = true;
    public GameText titleOverride;
    public MenuItem footer;

    public ScrollMenu() {
    }

    public ScrollMenu(MenuItem[] menuItems, int[][] actions) {
        super(menuItems, actions);
    }

    public final MenuItem next() {
        return super.next();
    }

    public final MenuItem previous() {
        return super.previous();
    }

    public final void update() {
        if (this.visible) return;
        super.update();
    }

    public final void paint(Graphics graphics, int width, int height) {
        if (highlightTile == null) {
            try {
                highlightTile = GameUtils.loadImage(114);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        MenuItem layerItem = this.layer;
        boolean scrolling = this.current instanceof ScrollPanel;
        int count = this.items.length;
        int visibleRows = Math.min(count, 3);
        // Keeps the current row inside the window: with 5 items, offset 0 and current index 3, the
        // offset becomes 1 and rows 1 to 3 are shown.
        if (this.indexOfCurrent() + 1 > visibleRows + this.scrollOffset) {
            this.scrollOffset = this.indexOfCurrent() - visibleRows + 1;
        } else if (this.indexOfCurrent() < this.scrollOffset) {
            this.scrollOffset = this.indexOfCurrent();
        }
        int left = width / 22;
        // The box is built from whole 14-pixel tiles. For width 176, left is 8, columns is 11 and
        // boxWidth is 164.
        int columns = (width - left - 2) / 14;
        int top = scrolling ? 34 : height - 14 * (visibleRows + 2);
        int boxWidth = columns * 14 + 10;
        if (boxWidth + left > width) {
            // Removes whole tiles until the box fits inside the screen width.
            boxWidth -= ((boxWidth + left - width) / 14 + 1) * 14;
        }
        // For a ScrollPanel the height is rounded down to whole rows minus 3. Height 208 with top
        // 34 gives 160, rounded to 154, minus 3 gives 151.
        int boxHeight = scrolling ? -3 + (height - top - 14) - (height - top - 14) % 14 : visibleRows * 14 + 11;
        int percent;
        if (scrolling) {
            ScrollPanel panel = (ScrollPanel)this.current;
            // Scaled by 1000 against ten times the scroll limit used by Menu's action 7. This
            // yields the target offset as a percentage of that limit, from 0 to 100, since both
            // values are negative.
            percent = panel.targetOffset * 1000 / ((-panel.list.font.lineHeight - 3) * panel.list.lineCount * 30 / 4);
        } else {
            // The selection as a percentage: index 2 of 5 items gives 50.
            percent = count > 1 ? this.indexOfCurrent() * 100 / (count - 1) : 0;
            for (int i = 0; i < visibleRows; ++i) {
                if (i != this.indexOfCurrent() - this.scrollOffset) continue;
                // highlight bar behind the selected row
                int tiles = boxWidth / 14;
                int rowY = i * 14 + top + 7;
                int tileX = left + 4;
                for (int j = 0; j < tiles; ++j) {
                    graphics.drawRegion(highlightTile, 0, 0, 14, 14, 0, tileX + j * 14, rowY, 0);
                }
            }
            Image arrow = GameScreen2.arrowImage;
            graphics.drawImage(arrow, left + boxWidth - arrow.getWidth(), top - arrow.getHeight() + 2 - 3, 0);
        }
        graphics.setColor(4469504);
        graphics.fillRect(left - 6 + boxWidth, top + 20 - 14, 3, boxHeight - 22 + 14);
        graphics.setColor(0xFFFFFF);
        // The 10-pixel thumb moves from top + 7 at 0 percent down to boxHeight - 20 pixels lower
        // at 100 percent.
        graphics.fillRect(left - 6 + boxWidth, top - 14 + 21 - (20 - boxHeight) * percent / 100, 3, 10);
        ScrollMenu.drawFrame(graphics, left + 3, top + 6, boxWidth - 6, boxHeight - 11);
        // Advances once every 128 milliseconds and drives the sliding labels.
        int tick = (int)(System.currentTimeMillis() >>> 7);
        int titleSpace = boxWidth - 9 - 11;
        GameText title;
        if (this.showTitle && (title = this.titleOverride != null ? this.titleOverride : layerItem != null ? layerItem.label : null) != null) {
            int frameWidth = Math.min(titleSpace, title.pixelWidth + 10);
            ScrollMenu.drawFrame(graphics, 5, 8, frameWidth, 17);
            graphics.setClip(5, 8, frameWidth, 14);
            // titles too wide for the frame scroll back and forth
            int overflow = title.pixelWidth + 10 - frameWidth;
            // The absolute value forms a triangle wave from overflow down to 0 and back. With
            // overflow 20, ticks 0, 20 and 39 give shifts of 20, 0 and 19, less 5.
            title.draw(graphics, 10 - (title.pixelWidth >= frameWidth - 5 ? -5 + Math.abs(tick % (overflow << 1) - overflow) : 0), 17, 0);
        }
        int glyphWidth = GameScreen2.textFont.glyphWidth(GameScreen2.textFont.indexOf('_'));
        GameText marker = new GameText("_", GameScreen2.textFont);
        // The marker sits one and a quarter glyph widths left of the label, and the clip below is
        // widened by the same amount so it stays visible.
        int markerOffset = glyphWidth + (glyphWidth >> 2);
        int textSpace = boxWidth - 9 - 25;
        graphics.setClip(left + 3 + 25 - markerOffset, top + 7, textSpace + markerOffset, boxHeight - 12);
        for (int i = 0; i < visibleRows; ++i) {
            MenuItem menuItem = this.items[i + this.scrollOffset];
            int overflow = menuItem.label.pixelWidth + 10 - textSpace;
            // Same triangle-wave slide as the title, used only when the label is wider than
            // textSpace.
            int itemX = left + 28 - (menuItem.label.pixelWidth > textSpace ? -5 + Math.abs(tick % (overflow << 1) - overflow) : 0);
            int itemY = top + 14 + i * 14;
            // The row's x and y are passed as paint's two int arguments.
            menuItem.paint(graphics, itemX, itemY);
            if (!menuItem.disabled) continue;
            marker.draw(graphics, itemX - markerOffset, itemY, 0);
        }
        graphics.setClip(0, 0, width, height);
        if (this.footer != null) {
            this.footer.label.draw(graphics, 2, height - 2, GameText.ANCHOR_BOTTOM_LEFT);
        }
        // Only menus with a parent show the back label.
        if (this.parent == null) return;
        backLabel.draw(graphics, width - 2, height - 2, GameText.ANCHOR_BOTTOM_RIGHT);
    }

    public final boolean onEnter() {
        if (backLabel == null) {
            backLabel = new GameText(0, GameScreen2.textFont);
        }
        return super.onEnter();
    }

    /**
     * Draws a border around the rectangle at x, y of the given size: nested rectangles and filled
     * bands in three colours. The border reaches 5 pixels out to each side and 8 pixels above,
     * leaving a thicker band along the top.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(4469504);
        graphics.drawRect(x, y, width, height);
        graphics.drawRect(x - 2, y - 5 - 3, width + 4, height + 10 + 3);
        graphics.drawRect(x - 5, y - 2 - 3, width + 10, height + 4 + 3);
        graphics.drawRect(x - 3, y - 4 - 3, width + 6, height + 8 + 3);
        graphics.drawRect(x - 4, y - 3 - 3, width + 8, height + 6 + 3);
        graphics.setColor(11763979);
        graphics.drawRect(x - 3, y - 3 - 3, 3, 6);
        graphics.drawRect(x - 3, y + height, 3, 3);
        graphics.drawRect(x + width, y - 3 - 3, 3, 6);
        graphics.drawRect(x + width, y + height, 3, 3);
        graphics.fillRect(x - 4, y - 2 - 3, 4, height + 5 + 3);
        graphics.fillRect(x + width + 1, y - 2 - 3, 4, height + 5 + 3);
        graphics.fillRect(x - 2, y - 4 - 3, width + 5, 7);
        graphics.fillRect(x - 2, y + height + 1, width + 5, 4);
        graphics.setColor(16759569);
        graphics.fillRect(x - 1, y - 4, width + 3, 3);
        graphics.drawRect(x - 2, y - 2 - 3, width + 4, height + 4 + 3);
        graphics.drawLine(x - 3, y - 1 - 3, x - 3, y + height + 1);
        graphics.drawLine(x + width + 3, y - 1 - 3, x + width + 3, y + height + 1);
        graphics.drawLine(x - 1, y - 3 - 3, x + width + 1, y - 3 - 3);
        graphics.drawLine(x - 1, y + height + 3, x + width + 1, y + height + 3);
    }
}
