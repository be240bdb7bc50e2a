/*
 * Checks the world map reached from stage1.m, with each test starting in that stage at full
 * health. The first test walks the hero out the exit, confirms the alert, and expects node (1, 0)
 * to be flagged done. It then follows a link with an arrow and expects fire to load stage2.m. The
 * second opens the map by script and by open, and checks that arrows move only to linked nodes of
 * the same group.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class WorldMapTest extends GameCase {
    @Before
    public void enter() throws Exception {
        enterStage("stage1.m", 100, 300);
        StageScene.hero.health = StageScene.hero.maxHealth;
    }

    /**
     * Steps one frame before reading the cursor so the last key press has been applied.
     */
    static void assertAt(int x, int y) {
        step(1);
        assertEquals(x, WorldMapScreen.cursorSprite.x);
        assertEquals(y, WorldMapScreen.cursorSprite.y);
    }

    @Test
    public void theExitOpensTheMapArrowsFollowLinksAndFireLoadsTheNode() throws Exception {
        // Holds key -3 from (60, 480) for up to 20 frames until the scene changes, then releases
        // it so the key is not left down.
        StageScene.hero.sprite.x = 60;
        StageScene.hero.sprite.y = 480;
        Screen.canvas.keyPressed(-3);
        for (int i = 0; i < 20 && Screen.current == StageScene.getInstance(); i++) {
            step(1);
        }
        Screen.canvas.keyReleased(-3);
        step(1);
        assertSame(AlertScreen.getInstance(), Screen.current);
        press(-5);
        waitFor(WorldMapScreen.getInstance());
        assertTrue(MapFlag.find(1, 0).done);
        assertAt(90, 380);
        step(8);
        // Eight frames later the pixel 10 right and 60 below the cursor, here (90+10, 380+60),
        // must be 0xd0a72f.
        assertEquals(0xd0a72f, pixel(100, 440));
        press(-4);
        assertAt(230, 300);
        step(8);
        assertEquals(0xd0a72f, pixel(240, 360));
        press(-5);
        waitFor(StageScene.getInstance());
        assertEquals("stage2.m", StageScene.map.getName());
    }

    @Test
    public void arrowsMoveOnlyToLinkedNodesOfTheSameGroup() throws Exception {
        StageScene.getInstance().runScript("bigmap", new String[] { "1", "1" });
        waitFor(WorldMapScreen.getInstance());
        assertAt(230, 300);
        // From (230, 300), keys -1 and -4 leave the cursor in place and -3 moves it to (90, 380),
        // where -3 and -2 go nowhere.
        press(-1);
        assertAt(230, 300);
        press(-4);
        assertAt(230, 300);
        press(-3);
        assertAt(90, 380);
        press(-3);
        press(-2);
        assertAt(90, 380);
        // Opening at (2, 0) puts the cursor at (230, 140), where -2 stays put; opening at (7, 7)
        // puts it at (90, 380).
        WorldMapScreen.getInstance().open(null, 2, 0);
        assertAt(230, 140);
        press(-2);
        assertAt(230, 140);
        WorldMapScreen.getInstance().open(null, 7, 7);
        assertAt(90, 380);
    }
}
