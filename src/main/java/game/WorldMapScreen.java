/*
 * A singleton world map. Nodes are loaded from /bigmap.xml into MapFlag.table, keyed "group_idx",
 * and into MapFlag.list. It draws the map, a marker on each node of the current group and an
 * animated cursor on the current node. A description box beside the cursor grows 16 px per frame
 * to full size and scrolls its text when the text is too tall. Arrow keys follow the node's up,
 * down, left and right links within the group, and FIRE passes the node's loadMap to
 * LoadingScreen. open must run first: it sets the group and node and lays out the text, which
 * keyPressed lays out again after each move.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class WorldMapScreen extends Screen {
    private static WorldMapScreen instance;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Sprite mapSprite;
    public static Sprite markerSprite;
    public static Sprite cursorSprite;
    /**
     * Markers and arrow moves are both filtered by this group.
     */
    private static int currentGroup;
    private static MapFlag currentNode;
    private Vector descLines;
    private int scrollY;
    /**
     * boxMaxW and boxMaxH are the full box size. boxW and boxH are the grown size, which
     * layoutDescription resets to 0.
     */
    private int boxMaxW = 100;
    private int boxMaxH = 100;
    private int boxW;
    private int boxH;
    public static Image tileImage;

    public static WorldMapScreen getInstance() {
        if (instance == null) instance = new WorldMapScreen();
        return instance;
    }

    private WorldMapScreen() { loadData(); }

    public static void loadData() {
        // The XML is parsed only while the table is null. After an exception, the nodes read
        // before it stay loaded, and parsing is not retried.
        if (MapFlag.table == null) {
            MapFlag.table = new Hashtable();
            MapFlag.list = new Vector();
            try {
                XmlReader reader = new XmlReader("/bigmap.xml");
                while (reader.nextElement("map")) {
                    MapFlag node = new MapFlag();
                    node.group = Integer.parseInt(reader.getAttribute("group"));
                    node.index = Integer.parseInt(reader.getAttribute("idx"));
                    node.x = Integer.parseInt(reader.getAttribute("x"));
                    node.y = Integer.parseInt(reader.getAttribute("y"));
                    node.loadMap = reader.getAttribute("loadmap");
                    node.name = reader.getAttribute("name");
                    node.description = reader.getAttribute("shuoming");
                    node.up = reader.getAttribute("up");
                    node.down = reader.getAttribute("down");
                    node.left = reader.getAttribute("left");
                    node.right = reader.getAttribute("right");
                    // Group 1 with index 0 gives the key "1_0". A duplicate key replaces the
                    // earlier node in the table, but both nodes stay in the list.
                    MapFlag.table.put(node.group + "_" + node.index, node);
                    MapFlag.list.addElement(node);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        if (tileImage == null) tileImage = DrawUtil.createColorImage(19, 19, 0, 80);
    }

    public static void enterNode(int group, int idx) {
        // Loaded once. The marker and the cursor are copies of the map sprite set to other
        // actions.
        if (mapSprite == null) {
            mapSprite = Sprite.load("wmap.an");
            mapSprite.setAction("wmap_map", 0);
            markerSprite = mapSprite.copy();
            markerSprite.setAction("wmap_ld", 0);
            cursorSprite = mapSprite.copy();
            cursorSprite.setAction("wmap_gb", 0);
        }
        currentGroup = group;
        currentNode = MapFlag.find(group, idx);
        // Falls back to group 1, index 0. currentGroup keeps the requested group even on fallback.
        if (currentNode == null) currentNode = MapFlag.find(1, 0);
    }

    public final void open(Screen previous, int group, int idx) {
        enterNode(group, idx);
        layoutDescription();
        super.enter(null);
    }

    public final void paint(Graphics g) {
        if (360 != Screen.canvas.getWidth()) {
            g.setColor(0);
            g.setClip(0, 0, 640, 360);
            g.fillRect(0, 0, 640, 360);
            g.setColor(0xFF0000);
            g.drawString("\u8BF7\u7AD6\u5C4F\u8FDB\u884C\u6E38\u620F", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        mapSprite.paint(g, 60, 70);
        for (int i = 0; i < MapFlag.list.size(); i++) {
            MapFlag node = (MapFlag) MapFlag.list.elementAt(i);
            if (node.inGroup(currentGroup)) {
                markerSprite.x = node.x;
                markerSprite.y = node.y;
                markerSprite.paint(g, 0, 0);
            }
        }
        cursorSprite.x = currentNode.x;
        cursorSprite.y = currentNode.y;
        cursorSprite.paint(g, 0, 0);
        cursorSprite.nextFrame();

        int descX = currentNode.x + 10;
        int descY = currentNode.y + 10;
        // The box is drawn only when there are wrapped lines.
        if (descLines == null || descLines.size() < 1) return;

        // Grows 16, 32, ... 96, then is capped at 100 on the seventh frame.
        boxW += 16;
        if (boxW >= boxMaxW) boxW = boxMaxW;
        boxH += 16;
        if (boxH >= boxMaxH) boxH = boxMaxH;
        g.setClip(descX, descY, boxW, boxH);

        boolean rightEdge = false;
        boolean bottomEdge = false;
        // A box that would come within 10 px of the right edge moves to the left of the node. On a
        // 360-wide screen, node x 300 gives descX 310, and 410 > 350, so descX becomes 210.
        if (descX + boxMaxW > screenWidth - 10) {
            descX -= boxMaxW;
            if (descX < 1) descX = 1;
            rightEdge = true;
        }
        if (descY + boxMaxH > screenHeight - 10) {
            descY -= boxMaxH;
            if (descY < 1) descY = 1;
            bottomEdge = true;
        }
        // When moved, the clip is anchored at the box's far side, so the growing box opens from
        // the corner nearest the node.
        if (rightEdge && bottomEdge) {
            g.setClip(descX + boxMaxW - boxW, descY + boxMaxH - boxH, boxW, boxH);
        } else if (rightEdge) {
            g.setClip(descX + boxMaxW - boxW, descY, boxW, boxH);
        } else if (bottomEdge) {
            g.setClip(descX, descY + boxMaxH - boxH, boxW, boxH);
        }

        g.setFont(font);
        // cols = 100/19 + 1 = 6, so 114 px of tiles cover the 100 px box.
        int cols = boxMaxW / tileImage.getWidth() + 1;
        int rows = boxMaxH / tileImage.getHeight() + 1;
        for (int r = 0, dy = descY; r < rows; dy += tileImage.getHeight(), r++) {
            for (int c = 0; c < cols; c++) {
                g.drawImage(tileImage, descX + c * tileImage.getWidth(), dy, 0);
            }
        }
        g.setColor(0xD0A72F);
        if (rightEdge && bottomEdge) {
            g.drawRect(descX + boxMaxW - boxW, descY + boxMaxH - boxH, boxW - 1, boxH - 1);
        } else if (rightEdge) {
            g.drawRect(descX + boxMaxW - boxW, descY, boxW - 1, boxH - 1);
        } else if (bottomEdge) {
            g.drawRect(descX, descY + boxMaxH - boxH, boxW - 1, boxH - 1);
        } else {
            g.drawRect(descX, descY, boxW - 1, boxH - 1);
        }
        int textTotalHeight = descLines.size() * (font.getHeight() + 2);
        // Scrolling starts only when the box is full size and the text is at least 90 px tall. It
        // moves up 1 px per frame; once the text has passed fully above, it restarts boxMaxH
        // below. Otherwise the text stays pinned at offset 4.
        if (textTotalHeight >= boxMaxH - 10 && boxW >= boxMaxW && boxH >= boxMaxH) {
            if (--scrollY < -textTotalHeight) {
                scrollY = boxMaxH;
            }
            g.setClip(descX + 2, descY + 2, boxW - 4, boxH - 4);
        } else {
            scrollY = 4;
        }
        int textY = scrollY + descY;
        for (int i = 0; i < descLines.size(); i++) {
            char[] line = (char[]) descLines.elementAt(i);
            // The first line is the node name and is drawn yellow.
            if (i == 0) {
                g.setColor(0xF2F047);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawChars(line, 0, line.length, descX + 4, textY, 0);
            textY += font.getHeight() + 2;
        }
    }

    /**
     * Arrows move only to neighbours within the current group. FIRE loads the map given by loadMap
     * as three comma-separated values.
     */
    public final void keyPressed(int key) {
        int action = Screen.canvas.getGameAction(key);
        if (action == Canvas.UP) {
            MapFlag up = MapFlag.find(currentNode.up);
            if (up != null && up.inGroup(currentGroup)) {
                currentNode = up;
                layoutDescription();
            }
        } else if (action == Canvas.DOWN) {
            MapFlag down = MapFlag.find(currentNode.down);
            if (down != null && down.inGroup(currentGroup)) {
                currentNode = down;
                layoutDescription();
            }
        } else if (action == Canvas.LEFT) {
            MapFlag left = MapFlag.find(currentNode.left);
            if (left != null && left.inGroup(currentGroup)) {
                currentNode = left;
                layoutDescription();
            }
        } else if (action == Canvas.RIGHT) {
            MapFlag right = MapFlag.find(currentNode.right);
            if (right != null && right.inGroup(currentGroup)) {
                currentNode = right;
                layoutDescription();
            }
        } else if (action == Canvas.FIRE) {
            // loadMap must hold three comma-separated parts: a string and two integers for
            // startMapLoad.
            String[] parts = Sprite.split(currentNode.loadMap, ',');
            LoadingScreen.getInstance().startMapLoad(this, parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
    }

    private void layoutDescription() {
        // Wraps the name and then the description to 88 px, and restarts the scroll and box
        // growth.
        descLines = DrawUtil.wrapText(currentNode.name + "\n" + currentNode.description, font, boxMaxW - 12);
        scrollY = 4;
        boxW = 0;
        boxH = 0;
    }
}
