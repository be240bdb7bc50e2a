package game;

import java.util.Hashtable;

import lhq.j2me.game.Sprite;

/**
 * A quest. The templates come from /task.xml; info holds the map name ("" for any map), the
 * sprite file, the level, the kill count needed and the kills so far.
 */
public final class Task {
    public static Hashtable templates;

    public String name;
    public String title;
    public String description;
    public String[] info;
    public boolean completed;
    public boolean ended;

    /**
     * Loads only once. A parse error leaves the templates read so far.
     */
    public static void loadAll() {
        if (templates == null) {
            templates = new Hashtable();
            try {
                XmlReader reader = new XmlReader("/task.xml");
                while (reader.nextElement("task")) {
                    Task task = new Task();
                    task.name = reader.getAttribute("name");
                    task.title = reader.getAttribute("title");
                    task.description = reader.getAttribute("shuoming");
                    task.info = Sprite.split(reader.getAttribute("info"), ',');
                    if (task.name != null) {
                        templates.put(task.name, task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each task gets its own copy of info, so kills count per task. An unknown name gives a task
     * with only its name.
     */
    public static Task create(String name) {
        loadAll();
        Task task = new Task();
        task.name = name;
        Task template = name == null ? null : (Task) templates.get(name);
        if (template != null) {
            task.title = template.title;
            task.description = template.description;
            if (template.info != null) {
                task.info = new String[template.info.length];
                System.arraycopy(template.info, 0, task.info, 0, template.info.length);
            }
        }
        return task;
    }

    public static boolean isComplete(Task t) {
        if (t == null) {
            return false;
        }
        if (t.completed) {
            return true;
        }
        if (t.info == null || t.info.length < 5) {
            return false;
        }
        try {
            return Integer.parseInt(t.info[4]) >= Integer.parseInt(t.info[3]);
        } catch (Exception e) {
            return false;
        }
    }

    public static void end(Task t) {
        if (t != null) {
            t.ended = true;
        }
    }

    /**
     * Adds a "kills/count" line when the task counts kills.
     */
    public String getDescription() {
        String text = description == null ? "" : description;
        if (info != null && info.length >= 5) {
            try {
                if (Integer.parseInt(info[3]) > 0) {
                    text = text + "\n" + info[4] + "/" + info[3];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
