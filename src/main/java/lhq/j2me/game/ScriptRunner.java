/*
 * Steps through one map script as a temporary current screen. It handles set, if, else and endif
 * itself and passes every other command, split into a name and comma-separated arguments, to the
 * handler screen. A handler result of true pauses the run, and the next update resumes at the
 * following line. When the lines run out, the screen given to run becomes current again.
 */
package lhq.j2me.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a script of the map, one line a command: name(arg1,arg2,...) or name. set, if, else and
 * endif are built in; any other command goes to the handler, which returns true to yield.
 */
public class ScriptRunner extends Screen {
    private static ScriptRunner instance;

    /**
     * Shared by all runs; values are strings and persist from one script to the next.
     */
    public static Hashtable variables = new Hashtable();
    public static Image cachedImage;

    private GameMap map;
    private Screen handler;
    private String[] lines;
    private int pointer;

    public static ScriptRunner getInstance() {
        if (instance == null) {
            instance = new ScriptRunner();
        }
        return instance;
    }

    private ScriptRunner() {}

    public void setMap(GameMap map, Screen handler) {
        this.map = map;
        this.handler = handler;
    }

    /**
     * Needs setMap first; with no map or no script of that id, the next update returns straight to
     * returnTo.
     */
    public void run(Screen returnTo, int id) {
        parent = returnTo;
        lines = map == null ? null : map.getScript(id);
        pointer = 0;
        current = this;
    }

    public void update() {
        while (lines != null && pointer < lines.length) {
            String line = lines[pointer++];
            if (line == null || (line = line.trim()).length() == 0) {
                continue;
            }
            String name = commandName(line);
            String[] args = commandArgs(line);
            if ("set".equals(name)) {
                if (args.length > 0) {
                    variables.put(args[0], args.length > 1 ? args[1] : "");
                }
            } else if ("if".equals(name)) {
                Object value = args.length > 0 ? variables.get(args[0]) : null;
                // Compares as strings; with no second argument the variable must equal "". A
                // variable never set always counts as false.
                if (value == null || !value.equals(args.length > 1 ? args[1] : "")) {
                    skip(true);
                }
            } else if ("else".equals(name)) {
                // Reaching else while executing means the true branch ran, so execution jumps to
                // the matching endif.
                skip(false);
            } else if ("endif".equals(name)) {
                // nothing to do
            } else if (handler != null && handler.runScript(name, args)) {
                return;
            }
        }
        current = parent;
    }

    // Moves the pointer past the matching else (when toElse) or endif at the same depth.
    private void skip(boolean toElse) {
        // Counts nested ifs so only an else or endif of this level ends the skip; for if a, if b,
        // endif, else, the skip stops at the else.
        int depth = 0;
        while (pointer < lines.length) {
            String line = lines[pointer++];
            if (line == null || (line = line.trim()).length() == 0) {
                continue;
            }
            String name = commandName(line);
            if ("if".equals(name)) {
                depth++;
            } else if ("endif".equals(name)) {
                if (depth == 0) {
                    return;
                }
                depth--;
            } else if (toElse && depth == 0 && "else".equals(name)) {
                return;
            }
        }
    }

    private static String commandName(String line) {
        int open = line.indexOf('(');
        return open < 0 ? line : line.substring(0, open).trim();
    }

    private static String[] commandArgs(String line) {
        int open = line.indexOf('(');
        if (open < 0) {
            return new String[0];
        }
        int close = line.lastIndexOf(')');
        // Arguments are not trimmed, so "set(a, 1)" stores " 1", and "name()" yields no arguments.
        String inner = close > open ? line.substring(open + 1, close) : line.substring(open + 1);
        String[] args = Sprite.split(inner, ',');
        return args == null ? new String[0] : args;
    }

    public void paint(Graphics g) {
        if (parent != null) {
            parent.paint(g);
        }
    }

    /**
     * key is a decimal key code; value "0" sends a release, and anything else sends a press.
     */
    public void keyDown(String key, String value) {
        int code = Integer.parseInt(key);
        if ("0".equals(value)) {
            canvas.keyReleased(code);
        } else {
            canvas.keyPressed(code);
        }
    }
}
