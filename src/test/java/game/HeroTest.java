/*
 * Checks hero control on stage1 with the hero starting at (100, 300): walking with held arrows and
 * stopping at the walls and a blocker, the double-press dash and fire combo, and skills that cost
 * energy, including skill 9, which throws an item. The hold helper presses a key for a given
 * number of frames and then releases it.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class HeroTest extends GameCase {
    Hero hero;

    @Before
    public void enter() throws Exception {
        enterStage("stage1.m", 100, 300);
        hero = StageScene.hero;
    }

    /**
     * Holds a key for the given frames and adds one frame after the release, so the release takes
     * effect before the test asserts.
     */
    static void hold(int keyCode, int frames) {
        Screen.canvas.keyPressed(keyCode);
        step(frames);
        Screen.canvas.keyReleased(keyCode);
        step(1);
    }

    @Test
    public void heldArrowsWalkAndStopAtTheWallsAndTheBlocker() {
        // -4 walks right, -3 left, -1 up and -2 down.
        hold(-4, 5);
        assertTrue(hero.sprite.x > 100);
        // Eighty frames are more than enough to reach each wall, so x and then y end between 40
        // and 60.
        hold(-3, 80);
        assertTrue(hero.sprite.x >= 40 && hero.sprite.x < 60);
        hold(-1, 80);
        assertTrue(hero.sprite.y >= 40 && hero.sprite.y < 60);
        hero.sprite.x = 280;
        hero.sprite.y = 380;
        // From (280, 380), walking down stops at the blocker, between y 400 and 425.
        hold(-2, 30);
        assertTrue(hero.sprite.y > 400 && hero.sprite.y < 425);
    }

    @Test
    public void aDoublePressDashesAndFireChainsTheCombo() {
        // Two quick presses of left start the dash "pd".
        press(-3);
        press(-3);
        assertEquals(hero.sprite.findAction("pd"), hero.sprite.getAction());
        hold(-4, 1);
        step(3);
        press(-5);
        assertEquals(hero.sprite.findAction("gj1"), hero.sprite.getAction());
        // A second fire during "gj1" leads on to "gj3" once "gj1" is over, within 20 frames.
        press(-5);
        for (int i = 0; i < 20 && hero.sprite.getAction() == hero.sprite.findAction("gj1"); i++) {
            step(1);
        }
        assertEquals(hero.sprite.findAction("gj3"), hero.sprite.getAction());
    }

    @Test
    public void skillsNeedAndSpendEnergyAndSkillNineThrowsAnItem() {
        // With 29 energy, key '1' neither starts "jn01" nor spends anything.
        hero.energy = 29;
        press('1');
        assertEquals(29, hero.energy);
        assertFalse(hero.sprite.getAction() == hero.sprite.findAction("jn01"));
        // Each try resets the hero to idle with 100 energy and presses '7'; within 20 tries one
        // press must leave energy at 0.
        for (int i = 0; i < 20 && hero.energy != 0; i++) {
            hero.idle();
            hero.energy = 100;
            press('7');
            assertEquals(hero.sprite.findAction("jn03"), hero.sprite.getAction());
        }
        assertEquals(0, hero.energy);

        hero.idle();
        // Skill 9 does nothing while the hero has no items; with a stack of 2 it starts "jn4" and
        // uses one.
        press('9');
        assertFalse(hero.sprite.getAction() == hero.sprite.findAction("jn4"));
        hero.addItem(ItemData.copy(0, 2));
        press('9');
        assertEquals(hero.sprite.findAction("jn4"), hero.sprite.getAction());
        assertEquals(1, ((ItemData) hero.items.elementAt(0)).count);
        for (int i = 0; i < 10 && StageScene.thrownItem == null; i++) {
            step(1);
        }
        Sprite thrown = StageScene.thrownItem.sprite;
        assertTrue(StageScene.map.getSprites().contains(thrown));
        int x = thrown.x;
        // hold(-3, 2) runs three frames: the hero turns left, while the thrown item keeps its own
        // course and moves 90 px.
        hold(-3, 2);
        assertTrue(hero.sprite.flipped);
        assertEquals(x + 90, thrown.x);
        assertSame(thrown, StageScene.thrownItem.sprite);
    }
}
