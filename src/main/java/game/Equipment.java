package game;

import java.util.Hashtable;

/**
 * One of the hero's equipment slots. The value of each kind comes from /zhuangbei.xml.
 */
public final class Equipment {
    public static Hashtable values;
    public static int baseValue;

    public int id;
    public int level;
    public int value;

    /**
     * Loads only once. Elements z0, z1, ... are read until the first missing index.
     */
    public static void loadAll() {
        if (values == null) {
            values = new Hashtable();
            try {
                XmlReader reader = new XmlReader("/zhuangbei.xml");
                for (int index = 0; reader.nextElement("z" + index); ++index) {
                    values.put("z" + index, new Integer(Integer.parseInt(reader.getAttribute("value"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Equipment create(int id, int level) {
        loadAll();
        Equipment equipment = new Equipment();
        equipment.id = id;
        equipment.level = level;
        Integer value = (Integer) values.get("z" + id);
        if (value != null) {
            equipment.value = value.intValue();
        }
        return equipment;
    }
}
