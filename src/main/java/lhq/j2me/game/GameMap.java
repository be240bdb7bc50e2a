/*
 * Parses a text map resource line by line into the stage's pixel size, cell size, fill color, back
 * and front images, a grid of area codes, placed objects with their properties and sprites, and
 * numbered scripts. Drawing is split into paintBackground, paintSprites and paintForeground, so
 * front art can cover the sprites. refresh clamps the view to the map and orders the sprite list
 * by y, so sprites lower on the map are painted later and appear in front. Object sprites also
 * stay in load order, so the indices used by getSprite and getProperty keep matching.
 */
package lhq.j2me.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of a stage, read in full from a .m file: size, area grid, images, placed objects and
 * scripts.
 */
public class GameMap {
    /**
     * Top-left of the visible window in map pixels; every draw position subtracts it, and refresh
     * clamps it.
     */
    public int viewX, viewY;

    private String name;
    private int width, height;
    private int cell;
    private int color;
    private Image back, fore;
    /**
     * Area codes indexed [row][col], one cell per cell pixels square; rows may differ in length.
     */
    private int[][] area = new int[0][];
    private Vector objects = new Vector();
    /**
     * Kept in load order, parallel to objects, so object index i names the same entry in both.
     */
    private Vector objectSprites = new Vector();
    /**
     * Paint list: the object sprites plus any added later, reordered by y in refresh.
     */
    private Vector sprites = new Vector();
    /**
     * Keys are Integer for numeric ids and String otherwise; each value is the script's raw lines.
     */
    private Hashtable scripts = new Hashtable();
    /**
     * Frames left during which paintSprites draws without advancing animations.
     */
    private int freeze;

    public GameMap(String file) {
        name = file;
        load("/" + file);
    }

    public GameMap(String folder, String file) {
        name = file;
        load("/" + folder + "/" + file);
    }

    /**
     * Parses the .an file into ResourceCache ahead of time; the returned sprite is discarded.
     */
    public static void preload(String anFile) {
        Sprite.load(anFile);
    }

    private void load(String path) {
        // Lines arrive trimmed, with comments and blank lines removed, so exact matches such as
        // "end" work.
        String[] lines = Sprite.readLines(path);
        if (lines == null) {
            return;
        }
        try {
            Vector rows = new Vector();
            int i = 0;
            while (i < lines.length) {
                String[] t = Sprite.tokens(lines[i++]);
                if (t.length == 0) {
                    continue;
                }
                String cmd = t[0];
                if (cmd.equals("size") && t.length > 2) {
                    width = Integer.parseInt(t[1]);
                    height = Integer.parseInt(t[2]);
                } else if (cmd.equals("cell") && t.length > 1) {
                    cell = Integer.parseInt(t[1]);
                } else if (cmd.equals("color") && t.length > 1) {
                    color = Integer.parseInt(t[1], 16);
                } else if (cmd.equals("back") && t.length > 1) {
                    back = loadImage(t[1]);
                } else if (cmd.equals("fore") && t.length > 1) {
                    fore = loadImage(t[1]);
                } else if (cmd.equals("area")) {
                    // Each line up to "end" becomes one row of whitespace-separated ints; the i++
                    // after the loop steps over the "end" line itself.
                    while (i < lines.length && !lines[i].equals("end")) {
                        String[] nums = Sprite.tokens(lines[i++]);
                        int[] row = new int[nums.length];
                        for (int k = 0; k < nums.length; k++) {
                            row[k] = Integer.parseInt(nums[k]);
                        }
                        rows.addElement(row);
                    }
                    i++;
                } else if (cmd.equals("obj") && t.length > 3) {
                    Hashtable props = new Hashtable();
                    props.put("anfile", t[1]);
                    for (int k = 4; k < t.length; k++) {
                        int eq = t[k].indexOf('=');
                        if (eq > 0) {
                            props.put(t[k].substring(0, eq), t[k].substring(eq + 1));
                        }
                    }
                    Sprite s = Sprite.load(t[1]);
                    s.x = Integer.parseInt(t[2]);
                    s.y = Integer.parseInt(t[3]);
                    s.flipped = "1".equals(props.get("flip"));
                    objects.addElement(props);
                    objectSprites.addElement(s);
                    sprites.addElement(s);
                } else if (cmd.equals("script") && t.length > 1) {
                    Vector body = new Vector();
                    while (i < lines.length && !lines[i].equals("end")) {
                        body.addElement(lines[i++]);
                    }
                    i++;
                    String[] script = new String[body.size()];
                    body.copyInto(script);
                    Object key = t[1];
                    try {
                        // A numeric id becomes an Integer key so getScript(int) can find it; a
                        // non-numeric id keeps its String key.
                        key = new Integer(Integer.parseInt(t[1]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    scripts.put(key, script);
                }
            }
            // Reached only when every line parsed; an exception jumps past this, leaving area as
            // the empty array it started with.
            area = new int[rows.size()][];
            rows.copyInto(area);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path.startsWith("/") ? path : "/" + path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public void refresh() {
        // When the map is smaller than the screen, max is negative and the later clamp to 0 wins;
        // width 200 on a 240-wide screen gives viewX 0.
        int maxX = width - Screen.width;
        int maxY = height - Screen.height;
        if (viewX > maxX) {
            viewX = maxX;
        }
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY > maxY) {
            viewY = maxY;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        // Stable insertion sort by y, so sprites with equal y keep their list order.
        for (int i = 1; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Sprite) sprites.elementAt(j)).y > s.y) {
                sprites.setElementAt(sprites.elementAt(j), j + 1);
                j--;
            }
            sprites.setElementAt(s, j + 1);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getObjectCount() {
        return objects.size();
    }

    public String getProperty(int i, String key) {
        if (i < 0 || i >= objects.size() || key == null) {
            return null;
        }
        return (String) ((Hashtable) objects.elementAt(i)).get(key);
    }

    public Sprite getSprite(int i) {
        if (i < 0 || i >= objectSprites.size()) {
            return null;
        }
        return (Sprite) objectSprites.elementAt(i);
    }

    public Vector getSprites() {
        return sprites;
    }

    public void addSprite(Sprite s) {
        sprites.addElement(s);
    }

    public void removeSprite(Sprite s) {
        sprites.removeElement(s);
    }

    /**
     * Returns the area code under the center of the sprite's first box of boxType, or under its
     * origin if it has none; 0 when off the grid or cell is unset. With x 100, box x 4 and width
     * 20, and cell 16, px is 114 and col is 7. out, if given, receives col and row.
     */
    public int checkArea(Sprite s, int boxType, int[] out) {
        if (s == null) {
            return 0;
        }
        int px = s.x;
        int py = s.y;
        int[][] b = s.getFrameBoxes();
        for (int i = 0; i < b.length; i++) {
            if (b[i] != null && b[i][4] == boxType) {
                px += b[i][0] + b[i][2] / 2;
                py += b[i][1] + b[i][3] / 2;
                break;
            }
        }
        if (px < 0 || py < 0 || cell <= 0) {
            return 0;
        }
        int col = px / cell;
        int row = py / cell;
        // Rows can be ragged, so the column is checked against this row's own length.
        if (row >= area.length || col >= area[row].length) {
            return 0;
        }
        if (out != null) {
            out[0] = col;
            out[1] = row;
        }
        return area[row][col];
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public int getPending() {
        return 0;
    }

    public String[] getScript(int id) {
        return (String[]) scripts.get(new Integer(id));
    }

    public void paintBackground(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(color);
        g.fillRect(0, 0, Screen.width, Screen.height);
        if (back != null) {
            g.drawImage(back, -viewX, -viewY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paintSprites(Graphics g) {
        for (int i = 0; i < sprites.size(); i++) {
            ((Sprite) sprites.elementAt(i)).paint(g, viewX, viewY);
        }
        // While freeze is positive, sprites are drawn but their frames hold still, using up one
        // unit of freeze per call.
        if (freeze > 0) {
            freeze--;
        } else {
            for (int i = 0; i < sprites.size(); i++) {
                ((Sprite) sprites.elementAt(i)).nextFrame();
            }
        }
    }

    public void paintForeground(Graphics g) {
        if (fore != null) {
            g.drawImage(fore, -viewX, -viewY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void dispose() {
        // Removes each sprite's data from ResourceCache, so a later load of the same file parses
        // it again.
        for (int i = 0; i < sprites.size(); i++) {
            Sprite.release((Sprite) sprites.elementAt(i));
        }
        sprites.removeAllElements();
        back = null;
        fore = null;
    }
}
