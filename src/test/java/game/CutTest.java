/*
 * Checks a cut scene on stage2 that holds the right key for the hero, lets the script run and then
 * hands control back to the player with the key released.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class CutTest extends GameCase {
    @Test
    public void theCutHoldsAKeyLetsTheHeroWalkThenReleasesIt() throws Exception {
        enterStage("stage2.m", 60, 300);
        Hero hero = StageScene.hero;
        // Loading stage2 already holds -4, the key that walks the hero right.
        assertTrue(Screen.canvas.getKeyHoldTime(-4) > 0);
        int x = hero.sprite.x;
        // Steps until the script runner takes over, 20 frames at most; by then the hero has walked
        // more than 20 px.
        for (int i = 0; i < 20 && Screen.current == StageScene.getInstance(); i++) {
            step(1);
        }
        assertSame(ScriptRunner.getInstance(), Screen.current);
        assertTrue(hero.sprite.x > x + 20);
        step(2);
        assertSame(StageScene.getInstance(), Screen.current);
        // Once the stage is current again, the key is no longer held, and five frames later the
        // hero has not moved.
        assertEquals(0, Screen.canvas.getKeyHoldTime(-4));
        x = hero.sprite.x;
        step(5);
        assertEquals(x, hero.sprite.x);
    }
}
