/*
 * Checks that choosing entry 2 on the main menu, more games, ends the game loop.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MoreGamesTest extends GameCase {
    @Test
    public void moreGamesRequestsThePlatformThenEnds() throws Exception {
        pauseLoop();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        menu.enter(null);
        menu.selected = 2;
        press(-5);
        assertLoopEnded();
    }
}
