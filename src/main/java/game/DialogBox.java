package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text that shows as many lines as fit and scrolls by whole lines.
 */
public final class DialogBox {
    private Vector lines;
    private int height;
    private int margin;
    private Font font;
    private int rows;
    private int topLine;
    private int textColor = 0xFFFFFF;
    private int ticks;

    /**
     * The last argument is unused. A null font means the default small font.
     */
    public DialogBox(String text, int width, int height, int margin, Font font, boolean unused) {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        this.font = font;
        this.height = height;
        this.margin = margin;
        this.lines = DrawUtil.wrapText(text == null ? "" : text, font, width - 2 * margin);
        this.rows = (height - 2 * margin) / font.getHeight();
        if (this.rows < 1) {
            this.rows = 1;
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void draw(Graphics g, int x, int y) {
        g.setFont(font);
        g.setColor(textColor);
        int lineHeight = font.getHeight();
        for (int i = 0; i < rows && topLine + i < lines.size(); i++) {
            char[] line = (char[]) lines.elementAt(topLine + i);
            g.drawChars(line, 0, line.length, x + margin, y + margin + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public int getHeight() {
        return height;
    }

    public boolean hasMore() {
        return topLine + rows < lines.size();
    }

    public void scrollDown() {
        if (hasMore()) {
            topLine++;
        }
    }

    public void scrollUp() {
        if (topLine > 0) {
            topLine--;
        }
    }

    /**
     * A text longer than the box moves down a line every 15 calls and starts again from the top
     * once its last line has been shown.
     */
    public void update() {
        if (lines.size() <= rows) {
            return;
        }
        if (++ticks >= 15) {
            ticks = 0;
            if (hasMore()) {
                topLine++;
            } else {
                topLine = 0;
            }
        }
    }
}
