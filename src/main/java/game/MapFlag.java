package game;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the world map, read from /bigmap.xml by WorldMapScreen. Neighbours are stored as
 * "group_idx" keys of the table.
 */
public final class MapFlag {
    public static Hashtable table;
    public static Vector list;

    public int group;
    public int index;
    public int x;
    public int y;
    public String loadMap;
    public String name;
    public String description;
    public String up;
    public String down;
    public String left;
    public String right;
    public boolean done;

    public static MapFlag find(int group, int index) {
        return find(group + "_" + index);
    }

    public static MapFlag find(String key) {
        if (key == null || table == null) {
            return null;
        }
        return (MapFlag) table.get(key);
    }

    public boolean inGroup(int group) {
        return this.group == group;
    }
}
