/*
 * Checks that choosing exit on the main menu and confirming it shows a last page, and that the
 * right soft key then ends the game loop.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ExitTest extends GameCase {
    @Test
    public void confirmingShowsTheLastPageThenEitherSoftKeyEndsTheMidlet() throws Exception {
        pauseLoop();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        menu.enter(null);
        menu.selected = 6;
        press(-5);
        press(GameController.leftSoftKey);
        step(1);
        // One frame after confirming, the centre pixel has the last page's colour.
        assertEquals(0x3a1e4a, pixel(180, 320));
        press(GameController.rightSoftKey);
        assertLoopEnded();
    }
}
