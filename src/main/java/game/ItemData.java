/*
 * Loads item templates from /daoju.xml once into a static table keyed "d" plus the index, and
 * builds separate item instances from those templates. loadAll reads elements d0, d1, … in order.
 * copy calls loadAll first, so it works without any earlier setup.
 */
package game;

import java.util.Hashtable;

import lhq.j2me.game.Sprite;

public final class ItemData {
  public int id;
  public String name;
  private String description;
  /**
   * Defaults to 1, and copy replaces it with the requested amount.
   */
  public int count = 1;
  private int price;
  public Sprite sprite;
  public static Hashtable items;

  public static void loadAll() {
    if(items == null) {
      items = new Hashtable();

      try {
        XmlReader reader = new XmlReader("/daoju.xml");

        // Stops at the first missing index, so the ids must run from 0 without gaps. Elements
        // after a gap are never read.
        for(int index = 0; reader.nextElement("d" + index); ++index) {
          ItemData item = new ItemData();
          item.id = index;
          item.name = reader.getAttribute("name");
          item.description = reader.getAttribute("shuoming");
          item.price = Integer.parseInt(reader.getAttribute("money"));
          // Any exception, such as a non-numeric money attribute, ends the whole loop. Items read
          // before it stay in the table.
          items.put("d" + index, item);
          item.sprite = Sprite.load("hs.an");
          // The sprite action is named by the id as text, so item 3 uses action "3".
          item.sprite.setAction(item.id + "", 0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }


  public static ItemData copy(int id, int count) {
    loadAll();
    ItemData template = (ItemData) items.get("d" + id);
    if(template == null) {
      System.out.println("daoju.xml\u6ca1\u6709\u627e\u5230" + id);
      // Returns null for an id with no template.
      return null;
    } else {
      ItemData item = new ItemData();
      item.name = template.name;
      item.id = id;
      item.description = template.description;
      // Each copy gets its own sprite from the template's copy, set to the template's current
      // action at frame 0.
      item.sprite = template.sprite.copy();
      item.sprite.setAction(template.sprite.getAction(), 0);
      item.price = template.price;
      item.count = count;
      return item;
    }
  }
}
