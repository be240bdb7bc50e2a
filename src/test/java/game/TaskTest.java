/*
 * Exercises quest tasks in stage1.m. Reading a tablet from a fixed hero position opens an alert
 * and then a dialog that registers task t1. Killing the first enemy raises its kill count in
 * info[4]. A script adds t2, and the task list is checked for row selection. Reading the tablet
 * again completes and ends t1 and restores the hero's health. The second test calls
 * Task.isComplete directly on hand-made tasks.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TaskTest extends GameCase {
    /**
     * Places the hero at (140, 340) next to the tablet, then presses -5 and expects the alert on
     * the next frame.
     */
    static void readTablet(Hero hero) throws Exception {
        hero.sprite.x = 140;
        hero.sprite.y = 340;
        press(-5);
        step(1);
        assertSame(AlertScreen.getInstance(), Screen.current);
    }

    /**
     * Steps one frame so the list repaints, then scans three rows 25 pixels apart at x 240 for the
     * 0xa0a040 highlight; row 1 is tested at y 103. Returns -1 when no row matches.
     */
    static int selectedRow() {
        step(1);
        for (int row = 0; row < 3; row++) {
            if (pixel(240, 78 + 25 * row) == 0xa0a040) {
                return row;
            }
        }
        return -1;
    }

    @Test
    public void theTabletGivesATaskKillsCountTheListShowsItAndTheTabletEndsIt() throws Exception {
        enterStage("stage1.m", 100, 300);
        Hero hero = StageScene.hero;
        readTablet(hero);
        Task task = (Task) StageScene.tasks.elementAt(0);
        assertEquals("t1", task.name);
        press(-5);
        step(1);
        assertSame(DialogManager.getInstance(), Screen.current);
        press(GameController.rightSoftKey);
        step(1);
        assertSame(StageScene.getInstance(), Screen.current);

        EnemyUnitA tw1 = (EnemyUnitA) EnemyUnitA.units.elementAt(0);
        // With health 1 a single hit kills; standBeside keeps the hero in reach for up to 200
        // frames until the unit leaves the units vector.
        tw1.health.health = 1;
        for (int i = 0; i < 200 && EnemyUnitA.units.contains(tw1); i++) {
            standBeside(tw1, i);
            step(1);
        }
        // Halved health lets the later check prove that finishing the task refills it to
        // maxHealth.
        hero.health = hero.maxHealth / 2;
        assertEquals("1", task.info[4]);
        assertTrue(task.getDescription().endsWith("1/1"));

        StageScene.getInstance().runScript("acceptTask", new String[] { "t2" });
        press(GameController.rightSoftKey);
        assertSame(TaskScreen.getInstance(), Screen.current);
        assertEquals(0, selectedRow());
        assertTrue(MenuTest.whiteIn(90, 152, 90, 50));
        press(-2);
        assertEquals(1, selectedRow());
        press(-1);
        assertEquals(0, selectedRow());
        press(GameController.rightSoftKey);
        assertSame(StageScene.getInstance(), Screen.current);

        readTablet(hero);
        assertTrue(task.completed && task.ended);
        assertEquals(hero.maxHealth, hero.health);
        press(-5);
        step(1);
        press(GameController.rightSoftKey);
        step(1);
        press(GameController.rightSoftKey);
        // With t1 ended, pressing -2 leaves the selection on row 0.
        assertEquals(0, selectedRow());
        press(-2);
        assertEquals(0, selectedRow());
    }

    @Test
    public void aTaskIsCompleteWhenMarkedOrWhenItsKillsReachTheCount() {
        Task task = Task.create("t1");
        assertFalse(Task.isComplete(task));
        task.info[4] = "1";
        assertTrue(Task.isComplete(task));
        // info[3] is the required count: kills 1 against count 2 is incomplete, but the completed
        // flag overrides it.
        task.info[3] = "2";
        assertFalse(Task.isComplete(task));
        task.completed = true;
        assertTrue(Task.isComplete(task));
        // An unknown name and a null task both count as incomplete.
        assertFalse(Task.isComplete(Task.create("none")));
        assertFalse(Task.isComplete(null));
    }
}
