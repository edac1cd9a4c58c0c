/*
 * Shows a scrollable table of each level number beside its best time, drawn inside a decorated
 * frame with a title and a back label. onEnter builds one text pair per high-score entry, then
 * computeLayout derives the two column positions and the scroll extents, and paint calls it again
 * so a changed screen size redoes the layout. keyPressed only sets a scroll target, and only when
 * no earlier scroll is still running. update then moves scrollPos one pixel per call toward that
 * target. Keys 4, 5 and 6 switch straight back to returnScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BestTimesPanel
extends Screen {
    private BitmapFont layout;
    private GameText timeLabels[];
    private GameText levelNumbers[];
    private GameText levelHeader;
    private GameText timeHeader;
    private GameText backLabel;
    private GameText titleLabel;
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Screen made current when one of the leave keys is pressed; it must be set before that key
     * arrives.
     */
    public Screen returnScreen;
    private int scrollBarX;
    private int lineNumberX;
    private int scrollPos;
    private int maxScroll;
    private int targetScroll;
    private int thumbLength;
    private int thumbHeight;
    private int contentHeight;
    private int viewHeight;

    public BestTimesPanel(int width, int height, BitmapFont font) {
        this.layout = font;
        this.cachedWidth = width;
        this.cachedHeight = height;
    }

    public final boolean onEnter() {
        // Labels are rebuilt on every entry, so scores changed since the last visit are picked up.
        this.timeLabels = null;
        this.levelNumbers = null;
        this.timeLabels = new GameText[GameUtils.getHighScoreCount()];
        this.levelNumbers = new GameText[GameUtils.getHighScoreCount()];
        this.levelHeader = new GameText(17, this.layout);
        this.timeHeader = new GameText(22, this.layout);
        this.backLabel = new GameText(0, this.layout);
        this.titleLabel = new GameText(7, this.layout);
        for (int i = 0; i < GameUtils.getHighScoreCount(); ++i) {
            String string;
            int time = GameUtils.highScores[i];
            // An entry equal to 3000000 is shown as a dash instead of a time.
            if (time == 3000000) {
                string = "-";
            } else {
                // milliseconds shown as MM''SS
                int seconds = time / 1000;
                int tenSeconds = seconds / 10;
                int minutes = tenSeconds / 6;
                string = new StringBuffer().append(minutes / 10 % 6).append(minutes % 10).append("''").append(tenSeconds % 6).append(seconds % 10).toString();
            }
            this.timeLabels[i] = new GameText(string, this.layout);
            this.levelNumbers[i] = new GameText(String.valueOf(i + 1), this.layout);
        }
        // Forced so that layout runs even when the size matches the cached one from the
        // constructor.
        this.computeLayout(this.cachedWidth, this.cachedHeight, true);
        return true;
    }

    /**
     * Skips all work unless the size changed or force is set, so paint can call it every frame.
     */
    private void computeLayout(int width, int height, boolean force) {
        if (width != this.cachedWidth || height != this.cachedHeight || force) {
            int j;
            int timeWidth = 0;
            int max = 0;
            for (int i = 0; i < GameUtils.getHighScoreCount(); ++i) {
                if ((j = this.layout.measureWidth(this.timeLabels[i])) > timeWidth) {
                    timeWidth = j;
                }
                if ((j = this.layout.measureWidth(this.levelNumbers[i])) > max) {
                    max = j;
                }
            }
            if ((j = this.layout.measureWidth(this.levelHeader)) > max) {
                max = j;
            }
            if ((j = this.layout.measureWidth(this.timeHeader)) > max) {
                max = j;
            }
            // Addition binds before the shift, so this is sixteen rows of paint's row height. With
            // lineHeight 12 that is (3 + 12) * 16 = 240, whatever the number of scores.
            this.contentHeight = (this.layout.lineHeight >> 2) + this.layout.lineHeight << 4;
            // Seven line heights are reserved for the title, header and back label; height 208
            // with lineHeight 12 leaves 124.
            this.viewHeight = height - this.layout.lineHeight * 7;
            this.thumbLength = this.viewHeight;
            // The thumb is sized in proportion to the visible share: 124 * 124 / 240 = 64.
            this.thumbHeight = this.viewHeight * this.thumbLength / this.contentHeight;
            // The spare width is split into three equal gaps. For width 176, timeWidth 30 and max
            // 40 this gives j = 35, scrollBarX = 136 and lineNumberX = 80. Both columns are
            // right-aligned at these x values.
            j = (width - timeWidth - max) / 3;
            this.scrollBarX = width - j - j / 6;
            this.lineNumberX = j + max + j / 6;
            // Any relayout returns the list to the top and drops any scroll in progress.
            this.scrollPos = 0;
            // Negative when the view is taller than the content; in that case keyPressed refuses
            // to scroll.
            this.maxScroll = this.contentHeight - this.viewHeight;
            this.targetScroll = this.scrollPos;
            this.cachedWidth = width;
            this.cachedHeight = height;
        }
    }

    public final void paint(Graphics graphics, int width, int height) {
        this.computeLayout(width, height, false);
        this.titleLabel.draw(graphics, 10, 14, 0);
        ScrollMenu.drawFrame(graphics, 5, 5, this.titleLabel.pixelWidth + 10, 17);
        if (this.timeLabels != null) {
            int listHeight = height - this.layout.lineHeight * 7;
            int rowY = this.layout.lineHeight * 5;
            int rowHeight = this.layout.lineHeight + (this.layout.lineHeight >> 2);
            // When everything fits, the clip and frame shrink to the rows that exist.
            listHeight = this.thumbLength >= this.contentHeight ? rowHeight * this.timeLabels.length : listHeight;
            this.levelHeader.draw(graphics, this.lineNumberX, rowY - this.layout.lineHeight, BitmapFont.ANCHOR_RIGHT);
            this.timeHeader.draw(graphics, this.scrollBarX, rowY - this.layout.lineHeight, BitmapFont.ANCHOR_RIGHT);
            int listTop = rowY - (this.layout.lineHeight >> 1);
            // The clip hides rows that have scrolled above or below the list area.
            graphics.setClip(0, listTop, width, listHeight);
            for (int i = 0; i < this.timeLabels.length; ++i) {
                this.levelNumbers[i].draw(graphics, this.lineNumberX, rowY - this.scrollPos, BitmapFont.ANCHOR_RIGHT);
                this.timeLabels[i].draw(graphics, this.scrollBarX, rowY - this.scrollPos, BitmapFont.ANCHOR_RIGHT);
                rowY += rowHeight;
            }
            if (this.thumbLength < this.contentHeight) {
                graphics.setColor(4469504);
                graphics.fillRect(this.scrollBarX + 4, listTop, 3, this.thumbLength);
                // Maps scrollPos onto the track: at maxScroll 116 the thumb starts at 116 * 124 /
                // 240 = 59, so its 64 pixels end near the bottom of the 124-pixel track.
                int thumbPos = this.scrollPos * this.thumbLength / this.contentHeight;
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.scrollBarX + 4, listTop + thumbPos, 3, this.thumbHeight + 1);
            }
            // The clip is reset before the frame is drawn so the border outside the list area
            // still shows.
            graphics.setClip(0, 0, width, height);
            int frameX = this.lineNumberX - this.levelHeader.pixelWidth - 3;
            int frameY = listTop - this.layout.lineHeight - 3;
            int frameWidth = this.scrollBarX + 3 - frameX;
            int frameHeight = listHeight + this.layout.lineHeight + 4;
            if (this.thumbLength < this.contentHeight) {
                // The frame is widened to enclose the scroll bar drawn at scrollBarX + 4.
                frameWidth += 4;
            }
            ScrollMenu.drawFrame(graphics, frameX, frameY, frameWidth, frameHeight);
        }
        this.backLabel.draw(graphics, width - 2, height - 2, GameText.ANCHOR_BOTTOM_RIGHT);
    }

    public final void update() {
        // Scrolling only advances while visible is false.
        if (this.visible) return;
        if (this.targetScroll < this.scrollPos) {
            --this.scrollPos;
            // Overshooting below zero clamps to the top and clears the target, so a later key
            // press is accepted.
            if (this.scrollPos >= 0) return;
            this.scrollPos = 0;
            this.targetScroll = this.scrollPos;
            return;
        }
        if (this.targetScroll <= this.scrollPos) return;
        ++this.scrollPos;
        // A target past maxScroll is clamped here rather than in keyPressed.
        if (this.scrollPos <= this.maxScroll) return;
        this.scrollPos = this.maxScroll;
        this.targetScroll = this.scrollPos;
    }

    public final void keyPressed(int key) {
        switch (key) {
            case 4: 
            case 5: 
            case 6: {
                Screen.currentScreen = this.returnScreen;
                return;
            }
            case 1: {
                // Each press scrolls by four line heights, 48 pixels at lineHeight 12. update then
                // plays this out one pixel at a time.
                if (this.thumbLength >= this.contentHeight || this.targetScroll != this.scrollPos) return;
                this.targetScroll = this.scrollPos + (this.layout.lineHeight << 2);
                return;
            }
            case 0: {
                if (this.thumbLength >= this.contentHeight || this.targetScroll != this.scrollPos) return;
                this.targetScroll = this.scrollPos - (this.layout.lineHeight << 2);
                return;
            }
        }
    }
}
