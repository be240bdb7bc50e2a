/*
 * Holds menu items as parallel key and label vectors and tracks one selected index. moveUp and
 * moveDown change the index, clamped or wrapped depending on cyclic. draw paints every label in
 * rows, the selected one in its own colour.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of labels with one selected item. Each item is a key and a label.
 */
public final class MenuList {
    /**
     * Same index in both vectors is the same item; items are only ever added, so selected never
     * falls out of range.
     */
    private Vector keys = new Vector();
    private Vector labels = new Vector();
    private int selected;
    private int gap;
    private Font font;
    private boolean cyclic;
    private int normalColor = 0xFFFFFF;
    private int selectedColor = 0xFF0000;

    /**
     * The width and height are not used: every item is drawn. A null font means the default
     * small font.
     */
    public MenuList(int width, int height, int gap, Font font) {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        this.gap = gap;
        this.font = font;
    }

    public void addItem(String key, String label) {
        keys.addElement(key);
        // A null label is stored as "" so draw never passes null to drawString.
        labels.addElement(label == null ? "" : label);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setColors(int normal, int selected) {
        this.normalColor = normal;
        this.selectedColor = selected;
    }

    public int getCount() {
        return keys.size();
    }

    /**
     * selected starts at 0, so this is the only case where it can point past the items.
     */
    public String getSelectedKey() {
        if (keys.size() < 1) {
            return null;
        }
        return (String) keys.elementAt(selected);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void moveUp() {
        if (selected > 0) {
            selected--;
        } else if (cyclic && keys.size() > 0) {
            selected = keys.size() - 1;
        }
    }

    public void moveDown() {
        // On an empty list the bound is -1, so only the cyclic branch can run, leaving selected at
        // 0.
        if (selected < keys.size() - 1) {
            selected++;
        } else if (cyclic) {
            selected = 0;
        }
    }

    public void draw(Graphics g, int x, int y) {
        g.setFont(font);
        // E.g. font height 14 and gap 4 give 18 px rows, so item 2 is drawn at y + 36.
        int rowHeight = font.getHeight() + gap;
        for (int i = 0; i < labels.size(); i++) {
            g.setColor(i == selected ? selectedColor : normalColor);
            g.drawString((String) labels.elementAt(i), x, y + i * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
