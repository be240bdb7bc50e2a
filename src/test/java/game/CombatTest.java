/*
 * Drives real fights on stage1 through the running game: each test first loads the map with the
 * hero at (100, 300) and then steps frames by hand. The tests cover striking one unit until it
 * dies and leaves, a close hit on one unit of each of the five enemy lists, item pickups that
 * stack and heal, the damage and level tables, the clear script and the game over screen. They
 * read and write the game's statics directly, such as StageScene, the enemy lists and the hero.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class CombatTest extends GameCase {
    Hero hero;

    @Before
    public void enter() throws Exception {
        // Every test starts from a freshly loaded stage1, so state changed by an earlier test does
        // not carry over.
        enterStage("stage1.m", 100, 300);
        hero = StageScene.hero;
    }

    @Test
    public void anEnemyIsHurtShowsItsBarCountsTheComboDiesAndLeaves() {
        EnemyUnitA tw1 = (EnemyUnitA) EnemyUnitA.units.elementAt(0);
        int full = tw1.health.health;
        int best = 0;
        // Bounded at 400 frames so a unit that never dies ends the loop instead of hanging the
        // run.
        for (int i = 0; i < 400 && EnemyUnitA.units.contains(tw1); i++) {
            // Once the unit is dead, the hero stops being placed and striking, so its death can
            // play out and it can be removed.
            if (!tw1.health.isDead()) {
                standBeside(tw1, i);
            }
            step(1);
            // Keeps the highest combo seen, because the counter falls back to 0 a few frames after
            // the last hit.
            best = Math.max(best, StageScene.comboCount);
            // By frame 30 at least one strike (one every sixth frame) has landed, so health is
            // below full and the enemy bar shows this unit's health object.
            if (i == 30) {
                assertTrue(tw1.health.health < full);
                assertSame(tw1.health, StageScene.enemyBar);
            }
        }
        assertFalse(EnemyUnitA.units.contains(tw1));
        assertFalse(StageScene.map.getSprites().contains(tw1.body));
        assertTrue(best >= 2);
        // Twelve idle frames are enough for the combo counter to reset to 0.
        step(12);
        assertEquals(0, StageScene.comboCount);
    }

    @Test
    public void everyEnemyKindStruckAtCloseRangeWhileWalkingStaysHurt() {
        Sprite[] bodies = {
                ((EnemyUnitA) EnemyUnitA.units.elementAt(0)).body,
                ((EnemyUnitB) EnemyUnitB.units.elementAt(0)).body,
                ((Enemy) Enemy.allEnemies.elementAt(0)).sprite,
                ((Monster) Monster.enemies.elementAt(0)).sprite,
                ((MonsterAi) MonsterAi.monsters.elementAt(0)).sprite};
        for (int i = 0; i < bodies.length; i++) {
            for (int strike = 0; strike < 3; strike++) {
                // Puts the body into its "zl" action before each strike, so the hit lands while it
                // walks.
                bodies[i].setAction("zl", 0);
                hero.health = hero.maxHealth;
                // Clearing the hit pause and calling idle() lets the hero act right away on each
                // of the three rounds.
                hero.hitPauseTicks = 0;
                hero.sprite.x = bodies[i].x - 30;
                hero.sprite.y = bodies[i].y;
                hero.sprite.flipped = false;
                hero.idle();
                // Starts the attack "gj1" by hand, 30 px to the left and facing right, and steps
                // it one frame so its hit lands on the next update.
                hero.sprite.setAction("gj1", 1);
                hero.sprite.setFreeze(0);
                hero.sprite.nextFrame();
                step(1);
                // After one update every kind must show its "bj" action.
                assertEquals(bodies[i].findAction("bj"), bodies[i].getAction());
            }
        }
    }

    @Test
    public void droppedItemsFlyToTheHeroStackAndHealUpToTheMaximum() {
        hero.items.removeAllElements();
        // Both drops use item kind 0 and land on the hero's own sprite, so they merge into one
        // stack: 2 + 3 gives a count of 5.
        StageScene.spawnItem("0,100,2", hero.sprite);
        StageScene.spawnItem("0,100,3", hero.sprite);
        hero.health = hero.maxHealth - 100;
        // With 100 missing, this kind-1 drop raises health by 60, to maxHealth - 40.
        StageScene.spawnItem("1,100,1", hero.sprite);
        step(5);
        assertEquals(1, hero.items.size());
        assertEquals(5, ((ItemData) hero.items.elementAt(0)).count);
        assertEquals(hero.maxHealth - 40, hero.health);
        hero.health = hero.maxHealth - 10;
        // With only 10 missing, the same drop stops at maxHealth.
        StageScene.spawnItem("1,100,1", hero.sprite);
        step(5);
        assertEquals(hero.maxHealth, hero.health);
        int sprites = StageScene.map.getSprites().size();
        // An empty spec and a kind-7 spec must not add any sprite to the map.
        StageScene.spawnItem("", hero.sprite);
        StageScene.spawnItem("7,100,1", hero.sprite);
        assertEquals(sprites, StageScene.map.getSprites().size());
    }

    @Test
    public void damageDefenceAndLevelUpFollowTheTables() {
        // A raw 10 gives 14, while a raw 500 still gives 1, the lowest result.
        assertEquals(14, hero.calcDamage(10));
        assertEquals(1, hero.calcDamage(500));
        // 129 experience is one short of the level 1 threshold and 130 reaches it; levelling up
        // sets experience back to 0 and raises maxHealth above 200.
        hero.experience = 129;
        assertFalse(hero.levelUp());
        hero.experience = 130;
        assertTrue(hero.levelUp());
        assertEquals(2, hero.level);
        assertEquals(0, hero.experience);
        assertTrue(hero.maxHealth > 200);
        // At level 20, even 5000 experience gives no further level.
        hero.level = 20;
        hero.experience = 5000;
        assertFalse(hero.levelUp());
    }

    @Test
    public void theClearScriptRunsWhenNoEnemyIsLeft() {
        // Moves every unit of all five lists to x 0; after that, three frames are enough for
        // allClear and the alert.
        for (int i = 0; i < EnemyUnitA.units.size(); i++) {
            ((EnemyUnitA) EnemyUnitA.units.elementAt(i)).body.x = 0;
        }
        for (int i = 0; i < EnemyUnitB.units.size(); i++) {
            ((EnemyUnitB) EnemyUnitB.units.elementAt(i)).body.x = 0;
        }
        for (int i = 0; i < Enemy.allEnemies.size(); i++) {
            ((Enemy) Enemy.allEnemies.elementAt(i)).sprite.x = 0;
        }
        for (int i = 0; i < Monster.enemies.size(); i++) {
            ((Monster) Monster.enemies.elementAt(i)).sprite.x = 0;
        }
        for (int i = 0; i < MonsterAi.monsters.size(); i++) {
            ((MonsterAi) MonsterAi.monsters.elementAt(i)).sprite.x = 0;
        }
        step(3);
        assertTrue(StageScene.allClear);
        assertSame(AlertScreen.getInstance(), Screen.current);
    }

    @Test
    public void gameOverWaitsThenFireReturnsToTheMenuOnContinue() throws Exception {
        // Zero health brings up the game over screen within a single frame.
        hero.health = 0;
        step(1);
        assertSame(GameOverScreen.getInstance(), Screen.current);
        // A fire press right away is ignored; after 20 more frames the same press goes through
        // loading to the main menu with entry 1 selected.
        press(-5);
        assertSame(GameOverScreen.getInstance(), Screen.current);
        step(20);
        press(-5);
        waitFor(MainMenuScreen.getInstance());
        assertEquals(1, MainMenuScreen.getInstance().selected);
    }
}
