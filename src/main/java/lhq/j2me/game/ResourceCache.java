package lhq.j2me.game;

import java.util.Hashtable;

/**
 * Sprite data loaded from .an files, kept by file name.
 */
public class ResourceCache {
    public static Hashtable table = new Hashtable();

    public static void clear() {
        table.clear();
    }
}
