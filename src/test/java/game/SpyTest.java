/*
 * Checks the spies on stage2: the patrol walks between its bounds and turns, the watcher turns on
 * its spot, and a spy that sees the hero raises an alarm that ends the game. Setup loads the map,
 * heals the hero and steps 15 frames before taking movers 0 and 1.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SpyTest extends GameCase {
    Hero hero;
    PatrolMover patrol;
    PatrolMover watcher;

    @Before
    public void enter() throws Exception {
        enterStage("stage2.m", 60, 300);
        hero = StageScene.hero;
        hero.health = hero.maxHealth;
        step(15);
        patrol = (PatrolMover) PatrolMover.movers.elementAt(0);
        watcher = (PatrolMover) PatrolMover.movers.elementAt(1);
    }

    @Test
    public void thePatrolWalksBetweenItsBoundsAndTurnsAndTheWatcherTurnsOnItsSpot() {
        int least = patrol.sprite.x;
        int most = patrol.sprite.x;
        int patrolTurns = 0;
        int watcherTurns = 0;
        // Over 300 frames, records the patrol's lowest and highest x and counts how often each
        // mover's facing flips.
        for (int i = 0; i < 300; i++) {
            boolean patrolFacing = patrol.sprite.flipped;
            boolean watcherFacing = watcher.sprite.flipped;
            step(1);
            least = Math.min(least, patrol.sprite.x);
            most = Math.max(most, patrol.sprite.x);
            patrolTurns += patrolFacing != patrol.sprite.flipped ? 1 : 0;
            watcherTurns += watcherFacing != watcher.sprite.flipped ? 1 : 0;
            // The watcher never moves more than 4 px from x 520.
            assertTrue(Math.abs(watcher.sprite.x - 520) <= 4);
        }
        // The patrol's range is about 300 to 560, within 4 px at each end.
        assertTrue(least <= 304 && least >= 296);
        assertTrue(most >= 556 && most <= 564);
        assertTrue(patrolTurns >= 2);
        assertTrue(watcherTurns >= 2);
        assertSame(StageScene.getInstance(), Screen.current);
    }

    @Test
    public void aSpyThatSeesTheHeroRaisesTheAlarmAndTheGameIsOver() throws Exception {
        // Places the hero 100 px ahead of the patrol in the way it faces, and 10 px lower.
        hero.sprite.x = patrol.sprite.x + (patrol.sprite.flipped ? -100 : 100);
        hero.sprite.y = patrol.sprite.y + 10;
        step(1);
        assertSame(AlertScreen.getInstance(), Screen.current);
        assertEquals("\u554a~~~\u88ab\u53d1\u73b0\u4e86\u5417?", alertText());
        // Closing the alarm alert brings up the game over screen.
        press(-5);
        step(1);
        assertSame(GameOverScreen.getInstance(), Screen.current);
    }

    @Test
    public void aSpySeesOnlyAheadOfItOnItsOwnRow() {
        hero.sprite.x = 200;
        hero.sprite.y = 200;
        // The patrol faces right at x 400, so the hero at x 200 is behind it and is not seen.
        patrol.sprite.x = 400;
        patrol.sprite.flipped = false;
        patrol.update(hero);
        // At x 600 and y 221, ahead of it, the hero is still not seen, but at y 181 it is: the
        // alert opens and health drops to 0.
        hero.sprite.x = 600;
        hero.sprite.y = 221;
        patrol.update(hero);
        assertSame(StageScene.getInstance(), Screen.current);
        assertTrue(hero.health > 0);
        hero.sprite.y = 181;
        patrol.update(hero);
        assertSame(AlertScreen.getInstance(), Screen.current);
        assertEquals(0, hero.health);
    }
}
