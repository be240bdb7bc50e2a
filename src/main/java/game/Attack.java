package game;

import java.util.Hashtable;

/**
 * One of the hero's equipment slots. The value of each kind comes from /zhuangbei.xml.
 */
public final class Attack {
    public static Hashtable frames;
    public static int baseValue;

    public int id;
    public int level;
    public int value;

    /**
     * Loads only once. Elements z0, z1, ... are read until the first missing index.
     */
    public static void loadAll() {
        if (frames == null) {
            frames = new Hashtable();
            try {
                XmlReader reader = new XmlReader("/zhuangbei.xml");
                for (int index = 0; reader.nextElement("z" + index); ++index) {
                    frames.put("z" + index, new Integer(Integer.parseInt(reader.getAttribute("value"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Attack create(int id, int level) {
        loadAll();
        Attack attack = new Attack();
        attack.id = id;
        attack.level = level;
        Integer value = (Integer) frames.get("z" + id);
        if (value != null) {
            attack.value = value.intValue();
        }
        return attack;
    }
}
