package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LapListPanel
extends Screen {
    private BitmapFont layout;
    private GameText timeLabels[];
    private GameText lineNumbers[];
    private GameText timeHeader;
    private GameText lapHeader;
    private GameText softKey;
    private GameText titleLabel;
    private int cachedWidth;
    private int cachedHeight;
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

    public LapListPanel(int width, int height, BitmapFont font) {
        this.layout = font;
        this.cachedWidth = width;
        this.cachedHeight = height;
    }

    public final boolean onEnter() {
        this.timeLabels = null;
        this.lineNumbers = null;
        this.timeLabels = new GameText[GameUtils.getHighScoreCount()];
        this.lineNumbers = new GameText[GameUtils.getHighScoreCount()];
        this.timeHeader = new GameText(17, this.layout);
        this.lapHeader = new GameText(22, this.layout);
        this.softKey = new GameText(0, this.layout);
        this.titleLabel = new GameText(7, this.layout);
        for (int i = 0; i < GameUtils.getHighScoreCount(); ++i) {
            String string;
            int time = GameUtils.highScores[i];
            if (time == 3000000) {
                string = "-";
            } else {
                // milliseconds shown as MM''SS
                int seconds = time / 1000;
                int tenSeconds = seconds / 10;
                int minutes = tenSeconds / 6;
                string = new StringBuffer().append("").append(minutes / 10 % 6).append(minutes % 10).append("''").append(tenSeconds % 6).append(seconds % 10).toString();
            }
            this.timeLabels[i] = new GameText(string, this.layout);
            this.lineNumbers[i] = new GameText(new StringBuffer().append("").append(i + 1).toString(), this.layout);
        }
        this.computeLayout(this.cachedWidth, this.cachedHeight, true);
        return true;
    }

    private void computeLayout(int width, int height, boolean force) {
        if (width != this.cachedWidth || height != this.cachedHeight || force) {
            int j;
            int timeWidth = 0;
            int max = 0;
            for (int i = 0; i < GameUtils.getHighScoreCount(); ++i) {
                if ((j = this.layout.measureWidth(this.timeLabels[i])) > timeWidth) {
                    timeWidth = j;
                }
                if ((j = this.layout.measureWidth(this.lineNumbers[i])) > max) {
                    max = j;
                }
            }
            if ((j = this.layout.measureWidth(this.timeHeader)) > max) {
                max = j;
            }
            if ((j = this.layout.measureWidth(this.lapHeader)) > max) {
                max = j;
            }
            this.contentHeight = (this.layout.lineHeight >> 2) + this.layout.lineHeight << 4;
            this.viewHeight = height - this.layout.lineHeight * 7;
            this.thumbLength = this.viewHeight;
            this.thumbHeight = this.viewHeight * this.thumbLength / this.contentHeight;
            j = (width - timeWidth - max) / 3;
            this.scrollBarX = width - j - j / 6;
            this.lineNumberX = j + max + j / 6;
            this.scrollPos = 0;
            this.maxScroll = this.contentHeight - this.viewHeight;
            this.targetScroll = this.scrollPos;
            this.cachedWidth = width;
            this.cachedHeight = height;
        }
    }

    public final void paint(Graphics graphics, int width, int height) {
        int n;
        int n2;
        int n3;
        int n4;
        this.computeLayout(width, height, false);
        this.titleLabel.draw(graphics, 10, 14, 0);
        ScrollMenu.drawFrame(graphics, 5, 5, this.titleLabel.pixelWidth + 10, 17);
        if (this.timeLabels != null) {
            n4 = height - this.layout.lineHeight * 7;
            n = this.layout.lineHeight * 5;
            n3 = this.layout.lineHeight + (this.layout.lineHeight >> 2);
            n4 = this.thumbLength >= this.contentHeight ? n3 * this.timeLabels.length : n4;
            this.timeHeader.draw(graphics, this.lineNumberX, n - this.layout.lineHeight, GameText.accentColor);
            this.lapHeader.draw(graphics, this.scrollBarX, n - this.layout.lineHeight, GameText.accentColor);
            n2 = n - (this.layout.lineHeight >> 1);
            graphics.setClip(0, n2, width, n4);
            for (int i = 0; i < this.timeLabels.length; ++i) {
                this.lineNumbers[i].draw(graphics, this.lineNumberX, n - this.scrollPos, GameText.accentColor);
                this.timeLabels[i].draw(graphics, this.scrollBarX, n - this.scrollPos, GameText.accentColor);
                n += n3;
            }
            if (this.thumbLength < this.contentHeight) {
                graphics.setColor(4469504);
                graphics.fillRect(this.scrollBarX + 4, n2, 3, this.thumbLength);
                int thumbPos = this.scrollPos * this.thumbLength / this.contentHeight;
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.scrollBarX + 4, n2 + thumbPos, 3, this.thumbHeight + 1);
                graphics.setClip(0, 0, width, height);
            }
            graphics.setClip(0, 0, width, height);
            n = this.lineNumberX - this.timeHeader.pixelWidth - 3;
            n2 = n2 - this.layout.lineHeight - 3;
            n3 = this.scrollBarX + 3 - n;
            n4 = n4 + this.layout.lineHeight + 4;
            if (this.thumbLength < this.contentHeight) {
                n3 += 4;
            }
            ScrollMenu.drawFrame(graphics, n, n2, n3, n4);
        }
        this.softKey.draw(graphics, width - 2, height - 2, GameText.shadowColor);
    }

    public final void update() {
        if (this.visible) return;
        if (this.targetScroll < this.scrollPos) {
            --this.scrollPos;
            if (this.scrollPos >= 0) return;
            this.scrollPos = 0;
            this.targetScroll = this.scrollPos;
            return;
        }
        if (this.targetScroll <= this.scrollPos) return;
        ++this.scrollPos;
        if (this.scrollPos <= this.maxScroll) return;
        this.scrollPos = this.maxScroll;
        this.targetScroll = this.scrollPos;
    }

    public final void reset(int action) {
        switch (action) {
            case 4: 
            case 5: 
            case 6: {
                Screen.currentScreen = this.returnScreen;
                return;
            }
            case 1: {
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
