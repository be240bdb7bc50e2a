/*
 * Drives the startup logo screen frame by frame through the emulator and checks how each soft key
 * sets sound on the way to the main menu. The prompt pixel must appear only after real time
 * passes. The left key enables sound and plays the logo tune, then the menu tune. The right key
 * leaves sound disabled.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest extends GameCase {
    @Test
    public void logoPromptsThenPlaysOnceIntoTheMenuWithMusic() throws Exception {
        assertTrue(GameController.currentScene instanceof LogoScreen);
        assertSame(GameController.currentScene, Screen.current);
        pauseLoop();
        step(1);
        // Before the delay the pixel at (180, 630) must not yet be 0x808080; after the sleep and
        // two frames it must be.
        assertTrue(pixel(180, 630) != 0x808080);
        Thread.sleep(550);
        step(2);
        assertEquals(0x808080, pixel(180, 630));
        press(GameController.leftSoftKey);
        assertTrue(SoundManager.isEnabled());
        assertEquals("/logo.mid", SoundManager.playing);
        // Capped at 40 frames so a transition that never happens fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 40 && Screen.current != MainMenuScreen.getInstance(); i++) {
            step(1);
        }
        assertSame(MainMenuScreen.getInstance(), Screen.current);
        assertEquals("/0.mid", SoundManager.playing);
    }

    @Test
    public void rightSoftKeyGoesOnSilently() throws Exception {
        pauseLoop();
        // Stops any music first and enters a fresh logo screen directly, so the disabled state
        // checked at the end comes from the right key.
        SoundManager.stop();
        LogoScreen logo = new LogoScreen();
        logo.enter(null);
        Thread.sleep(550);
        step(2);
        press(GameController.rightSoftKey);
        for (int i = 0; i < 40 && Screen.current == logo; i++) {
            step(1);
        }
        assertSame(MainMenuScreen.getInstance(), Screen.current);
        assertFalse(SoundManager.isEnabled());
    }
}
