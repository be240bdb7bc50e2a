/*
 * Loads animation data from a text resource and caches it by file name, so sprites of one file
 * share it. The data holds one sheet image, frames as source rectangles with draw offsets,
 * per-frame hit boxes and motion, and named actions as frame sequences. Each instance plays one
 * action at a time: nextFrame advances the position, loops or ends the action, and then starts the
 * next queued action. paint, getFrameBoxes and getMotion all read the frame at the current
 * position and mirror it when flipped.
 */
package lhq.j2me.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from an .an file. The parsed data is shared through ResourceCache;
 * each Sprite has its own position and play state.
 */
public class Sprite {
    public int x, y;
    public boolean flipped;
    /**
     * Per-frame boxes {x, y, w, h, type} relative to x, y. They refer to the shared data's arrays,
     * so changing elements affects every sprite of the same file; baseBoxes holds the mirrored set
     * used when flipped.
     */
    public int[][][] boxes;
    public int[][][] baseBoxes;

    private static Random rand = new Random();
    private static int ticks;

    private Data data;
    private int action = -1;
    private int pos;
    /**
     * Number of passes to play; 0 repeats forever.
     */
    private int loops;
    private int played;
    private boolean done;
    private int freeze;
    /**
     * Pending {action, loops} pairs, started in order as each action finishes.
     */
    private Vector queue = new Vector();

    private static final class Data {
        String name;
        Image img;
        int[][] frames = new int[0][];
        int[][][] boxes = new int[0][][];
        int[][][] baseBoxes = new int[0][][];
        int[][] moves = new int[0][];
        int[][] actions = new int[0][];
        String[] actionNames = new String[0];
    }

    private Sprite(Data data) {
        this.data = data;
        this.boxes = data.boxes;
        this.baseBoxes = data.baseBoxes;
        // A new sprite starts looping action 0.
        if (data.actions.length > 0) {
            start(0, 0);
        }
    }

    public static Sprite load(String file) {
        Data d = (Data) ResourceCache.table.get(file);
        // A failed parse yields an empty, uncached Data, so the next load of that file tries
        // again.
        if (d == null) {
            d = parse(file);
            if (d != null) {
                ResourceCache.table.put(file, d);
            } else {
                d = new Data();
                d.name = file;
            }
        }
        return new Sprite(d);
    }

    public static void release(Sprite s) {
        // Drops the cached data by file name; sprites already made keep their own reference.
        if (s != null && s.data.name != null) {
            ResourceCache.table.remove(s.data.name);
        }
    }

    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        // >>> 1 clears the sign bit so the remainder is non-negative; the result lies in [min,
        // max).
        return min + (rand.nextInt() >>> 1) % (max - min);
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Keeps empty pieces between separators, so "a,,b" gives three parts; returns null for null or
     * empty input.
     */
    public static String[] split(String s, char c) {
        if (s == null || s.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(c, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static boolean collides(Sprite a, int typeA, Sprite b, int typeB, int[] out) {
        if (a == null || b == null) {
            return false;
        }
        int[][] ba = a.getFrameBoxes();
        int[][] bb = b.getFrameBoxes();
        for (int i = 0; i < ba.length; i++) {
            int[] r = ba[i];
            if (r == null || r[4] != typeA) {
                continue;
            }
            int ax = a.x + r[0];
            int ay = a.y + r[1];
            for (int j = 0; j < bb.length; j++) {
                int[] q = bb[j];
                if (q == null || q[4] != typeB) {
                    continue;
                }
                int bx = b.x + q[0];
                int by = b.y + q[1];
                // Boxes must overlap strictly, so touching edges do not count. out receives the
                // intersection: boxes spanning x 0..10 and 5..15 give left 5 and width 5.
                if (ax < bx + q[2] && bx < ax + r[2] && ay < by + q[3] && by < ay + r[3]) {
                    if (out != null) {
                        int left = ax > bx ? ax : bx;
                        int top = ay > by ? ay : by;
                        int right = ax + r[2] < bx + q[2] ? ax + r[2] : bx + q[2];
                        int bottom = ay + r[3] < by + q[3] ? ay + r[3] : by + q[3];
                        out[0] = left;
                        out[1] = top;
                        out[2] = right - left;
                        out[3] = bottom - top;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void tick() {
        ticks++;
    }

    public int findAction(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < data.actionNames.length; i++) {
            if (name.equals(data.actionNames[i])) {
                return i;
            }
        }
        return -1;
    }

    public void setAction(int id, int loops) {
        if (id < 0 || id >= data.actions.length) {
            return;
        }
        // Calling again for the running action only changes its loop count, so the action does not
        // restart from frame 0.
        if (id == action && !done) {
            this.loops = loops;
            return;
        }
        start(id, loops);
    }

    public void setAction(String name, int loops) {
        setAction(findAction(name), loops);
    }

    public int getAction() {
        return action;
    }

    public int getFrame() {
        return pos;
    }

    /**
     * Each call advances one step, unless freeze is positive, in which case it only counts freeze
     * down.
     */
    public void nextFrame() {
        if (freeze > 0) {
            freeze--;
            return;
        }
        if (action >= 0 && !done) {
            if (pos + 1 < data.actions[action].length) {
                pos++;
                return;
            }
            // With loops 2, the first pass ends with played 1 and restarts; the second reaches 2
            // and falls through to the queue.
            if (loops == 0) {
                pos = 0;
                return;
            }
            played++;
            if (played < loops) {
                pos = 0;
                return;
            }
        }
        // Queued entries with an invalid id are dropped; if none is valid, the sprite stays on its
        // last frame with done set.
        while (queue.size() > 0) {
            int[] next = (int[]) queue.elementAt(0);
            queue.removeElementAt(0);
            if (next[0] >= 0 && next[0] < data.actions.length) {
                start(next[0], next[1]);
                return;
            }
        }
        done = true;
    }

    public boolean isActionDone() {
        // True for a sprite with no action, as well as for one whose action and queue have run
        // out.
        return action < 0 || done;
    }

    public void queueAction(int id, int loops) {
        queue.addElement(new int[] { id, loops });
    }

    public void clearQueue() {
        queue.removeAllElements();
    }

    public int[] getMotion() {
        int f = frameIndex();
        if (f < 0 || data.moves[f] == null) {
            return new int[] { 0, 0 };
        }
        int[] m = data.moves[f];
        // Horizontal motion is negated when flipped, so the step follows the facing.
        return new int[] { flipped ? -m[0] : m[0], m[1] };
    }

    public int[][] getFrameBoxes() {
        int f = frameIndex();
        if (f < 0) {
            return new int[0][];
        }
        int[][] b = flipped ? baseBoxes[f] : boxes[f];
        return b == null ? new int[0][] : b;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public int getFreeze() {
        return freeze;
    }

    /**
     * Copies position and play state but not freeze or the queue, which start at 0 and empty.
     */
    public Sprite copy() {
        Sprite s = new Sprite(data);
        s.x = x;
        s.y = y;
        s.flipped = flipped;
        s.action = action;
        s.pos = pos;
        s.loops = loops;
        s.played = played;
        s.done = done;
        return s;
    }

    public String getName() {
        return data.name;
    }

    public void paint(Graphics g, int ox, int oy) {
        int f = frameIndex();
        Image img = data.img;
        if (img == null || f < 0) {
            return;
        }
        int[] fr = data.frames[f];
        // Frame layout is {srcX, srcY, w, h, offX, offY}; a region outside the image is skipped,
        // since drawRegion would reject it.
        if (fr[2] <= 0 || fr[3] <= 0 || fr[0] < 0 || fr[1] < 0
                || fr[0] + fr[2] > img.getWidth() || fr[1] + fr[3] > img.getHeight()) {
            return;
        }
        // Mirroring also mirrors the offset: with offX -4 and w 16, the unflipped image spans
        // x-4..x+12 and the flipped one x-12..x+4.
        if (flipped) {
            g.drawRegion(img, fr[0], fr[1], fr[2], fr[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                    x - ox - fr[4] - fr[2], y - oy + fr[5], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(img, fr[0], fr[1], fr[2], fr[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                    x - ox + fr[4], y - oy + fr[5], Graphics.TOP | Graphics.LEFT);
        }
    }

    private void start(int id, int loops) {
        action = id;
        pos = 0;
        this.loops = loops;
        played = 0;
        done = false;
    }

    /**
     * Returns -1 when no action is set or the frame number is out of range, which callers take as
     * nothing to draw and no boxes.
     */
    private int frameIndex() {
        if (action < 0) {
            return -1;
        }
        int[] seq = data.actions[action];
        if (pos >= seq.length) {
            return -1;
        }
        int f = seq[pos];
        return f >= 0 && f < data.frames.length ? f : -1;
    }

    /**
     * A box or move line attaches to the last frame seen and is ignored before any frame; missing
     * numbers default to 0.
     */
    private static Data parse(String file) {
        String[] lines = readLines("/" + file);
        if (lines == null) {
            return null;
        }
        Data d = new Data();
        d.name = file;
        Vector frames = new Vector();
        Vector frameBoxes = new Vector();
        Vector moves = new Vector();
        Vector actions = new Vector();
        Vector names = new Vector();
        try {
            for (int i = 0; i < lines.length; i++) {
                String[] t = tokens(lines[i]);
                if (t.length == 0) {
                    continue;
                }
                String cmd = t[0];
                if (cmd.equals("img") && t.length > 1) {
                    try {
                        d.img = Image.createImage(t[1].startsWith("/") ? t[1] : "/" + t[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cmd.equals("frame")) {
                    int[] fr = new int[6];
                    for (int k = 0; k < 6 && k + 1 < t.length; k++) {
                        fr[k] = Integer.parseInt(t[k + 1]);
                    }
                    frames.addElement(fr);
                    frameBoxes.addElement(new Vector());
                    // A frame with no move line keeps this empty array, which becomes a null
                    // motion below.
                    moves.addElement(new int[0]);
                } else if (cmd.equals("box") && frames.size() > 0) {
                    int[] b = new int[5];
                    for (int k = 0; k < 5 && k + 1 < t.length; k++) {
                        b[k] = Integer.parseInt(t[k + 1]);
                    }
                    ((Vector) frameBoxes.lastElement()).addElement(b);
                } else if (cmd.equals("move") && frames.size() > 0) {
                    int[] m = new int[2];
                    for (int k = 0; k < 2 && k + 1 < t.length; k++) {
                        m[k] = Integer.parseInt(t[k + 1]);
                    }
                    moves.setElementAt(m, moves.size() - 1);
                } else if (cmd.equals("action") && t.length > 1) {
                    // action name f1 f2...: the numbers after the name form the frame sequence.
                    int[] seq = new int[t.length - 2];
                    for (int k = 0; k < seq.length; k++) {
                        seq[k] = Integer.parseInt(t[k + 2]);
                    }
                    names.addElement(t[1]);
                    actions.addElement(seq);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the arrays from whatever was gathered, even if a bad number stopped the loop
        // above.
        int n = frames.size();
        d.frames = new int[n][];
        d.boxes = new int[n][][];
        d.baseBoxes = new int[n][][];
        d.moves = new int[n][];
        for (int f = 0; f < n; f++) {
            d.frames[f] = (int[]) frames.elementAt(f);
            int[] m = (int[]) moves.elementAt(f);
            d.moves[f] = m.length == 2 ? m : null;
            Vector v = (Vector) frameBoxes.elementAt(f);
            d.boxes[f] = new int[v.size()][];
            d.baseBoxes[f] = new int[v.size()][];
            for (int b = 0; b < v.size(); b++) {
                int[] r = (int[]) v.elementAt(b);
                d.boxes[f][b] = r;
                // Mirror of a box about the sprite's x: x 4 with width 20 becomes x -24, covering
                // -24..-4.
                d.baseBoxes[f][b] = new int[] { -r[0] - r[2], r[1], r[2], r[3], r[4] };
            }
        }
        d.actions = new int[actions.size()][];
        actions.copyInto(d.actions);
        d.actionNames = new String[names.size()];
        names.copyInto(d.actionNames);
        return d;
    }

    /**
     * Returns the non-blank lines with '#' comments cut, a byte-order mark blanked and both ends
     * trimmed, which also removes '\r'. Returns null when the resource is missing or cannot be
     * read.
     */
    static String[] readLines(String path) {
        InputStream in = null;
        try {
            in = Sprite.class.getResourceAsStream(path);
            if (in == null) {
                throw new Exception("missing resource " + path);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int len;
            while ((len = in.read(chunk)) > 0) {
                buf.write(chunk, 0, len);
            }
            String text = new String(buf.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            // <= lets a last line without a trailing newline be read; an empty tail after a final
            // newline is dropped.
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.replace('\uFEFF', ' ').trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
            String[] out = new String[lines.size()];
            lines.copyInto(out);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on runs of any character up to a space, so tabs and other control characters separate
     * tokens too.
     */
    static String[] tokens(String line) {
        Vector parts = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n) {
            while (i < n && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < n && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                parts.addElement(line.substring(start, i));
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
