/*
 * Checks saving and continuing. continueGame moves the main menu to entry 1 and waits until a map
 * has loaded. With an empty store, continue starts the story map; after a save at the tablet and a
 * restart simulated with a fresh GameContext, it must restore the map, the position, the hero's
 * stats, items and equipment, the tasks, the map flags and the script variables.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameContext;
import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveTest extends GameCase {
    /** Continue (entry 1) on the main menu, then waits for the map it loads. */
    static void continueGame() throws Exception {
        MainMenuScreen.getInstance().selected = 0;
        MainMenuScreen.getInstance().enter(null);
        press(-4);
        press(-5);
        // Loops while no map is loaded or loading is still showing, 200 frames at most.
        for (int i = 0; i < 200 && (StageScene.map == null || Screen.current == LoadingScreen.getInstance()); i++) {
            step(1);
            Thread.sleep(20);
        }
    }

    @Test
    public void continueWithNoSaveStartsTheStory() throws Exception {
        pauseLoop();
        // Clearing and committing leaves no save, so continue must begin at "CG1.m".
        GameController.context.clear();
        GameController.context.commit();
        continueGame();
        assertEquals("CG1.m", StageScene.map.getName());
    }

    @Test
    public void theTabletSavesAndContinueAfterARestartRestoresTheGame() throws Exception {
        enterStage("stage1.m", 100, 300);
        Hero hero = StageScene.hero;
        hero.level = 3;
        hero.health = 50;
        hero.energy = 20;
        hero.items.removeAllElements();
        hero.addItem(ItemData.copy(0, 4));
        hero.equipment[1] = Equipment.create(1, 2);
        hero.currentEquipment = hero.equipment[1];
        // Marks map flag (1, 1) done before saving; flag (1, 0) stays not done.
        StageScene.getInstance().runScript("endmap", new String[] { "1", "1" });
        ScriptRunner.variables.put("door", "open");
        hero.sprite.x = 140;
        hero.sprite.y = 340;
        // The hero stands at (140, 340); fire opens the save dialogs, and the last fire confirms,
        // shows the alert and closes it.
        press(-5);
        step(1);
        press(-5);
        step(1);
        assertSame(DialogManager.getInstance(), Screen.current);
        press(-5);
        step(1);
        assertSame(DialogManager.getInstance(), Screen.current);
        press(-5);
        assertEquals("\u5b58\u6863\u6210\u529f\uff01", alertText());
        press(-5);
        assertSame(StageScene.getInstance(), Screen.current);

        // Up from entry 0 reaches the entry that returns to the main menu; two fires open its
        // dialog and confirm it.
        press(GameController.leftSoftKey);
        press(-1);
        press(-5);
        press(-5);
        waitFor(MainMenuScreen.getInstance());
        // Clearing the variables and opening a fresh "Revolution" context imitates a restart, so
        // whatever is restored must come from the committed store.
        ScriptRunner.variables.clear();
        GameController.context = new GameContext("Revolution");
        continueGame();

        hero = StageScene.hero;
        assertEquals("stage1.m", StageScene.map.getName());
        assertEquals(140, hero.sprite.x);
        assertEquals(340, hero.sprite.y);
        assertEquals(3, hero.level);
        assertEquals(50, hero.health);
        assertEquals(20, hero.energy);
        assertEquals(4, ((ItemData) hero.items.elementAt(0)).count);
        assertEquals(2, hero.currentEquipment.level);
        assertSame(hero.equipment[1], hero.currentEquipment);
        assertEquals("t1", ((Task) StageScene.tasks.elementAt(0)).name);
        assertTrue(MapFlag.find(1, 1).done);
        assertFalse(MapFlag.find(1, 0).done);
        assertEquals("open", ScriptRunner.variables.get("door"));
    }
}
