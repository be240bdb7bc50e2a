/*
 * Checks the main menu with the loop paused and entry 0 selected before each test: moving through
 * the seven entries by keys and by taps, music settings, the help and about pages, and the exit
 * prompt. Pages are checked by looking for near-white text pixels in the last painted frame.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MenuTest extends GameCase {
    MainMenuScreen menu = MainMenuScreen.getInstance();

    @Before
    public void openMenu() throws Exception {
        pauseLoop();
        menu.selected = 0;
        menu.enter(null);
    }

    @Test
    public void arrowsAndTouchesWrapThroughSevenEntriesAndFireOpens() {
        // Left from 0 wraps to 6 and right from 6 back to 0.
        press(-3);
        assertEquals(6, menu.selected);
        press(-4);
        assertEquals(0, menu.selected);
        // A tap at (250, 480) moves forward and one at (120, 480) moves back: four back taps from
        // 0 go 6, 5, 4, 3.
        for (int i = 0; i < 6; i++) {
            tap(250, 480);
        }
        assertEquals(6, menu.selected);
        tap(250, 480);
        assertEquals(0, menu.selected);
        tap(120, 480);
        tap(120, 480);
        tap(120, 480);
        tap(120, 480);
        assertEquals(3, menu.selected);
        // A tap at (180, 480) opens the selected entry, here 3, which is music.
        tap(180, 480);
        assertSame(MusicMenu.getInstance(), Screen.current);
    }

    @Test
    public void musicSettingsTurnMusicOnAndOffAndGoBack() {
        menu.selected = 3;
        press(-5);
        step(1);
        // Right turns music on and starts "/0.mid", left turns it off, and fire goes back to the
        // menu, as does the left soft key.
        press(-4);
        assertTrue(SoundManager.isEnabled());
        assertEquals("/0.mid", SoundManager.playing);
        press(-3);
        assertFalse(SoundManager.isEnabled());
        press(-5);
        assertSame(menu, Screen.current);
        menu.selected = 3;
        press(-5);
        press(GameController.leftSoftKey);
        assertSame(menu, Screen.current);
    }

    @Test
    public void helpShowsTheHelpTextScrollsAndGoesBack() {
        menu.selected = 4;
        press(-5);
        assertSame(AboutScreen.getInstance(), Screen.current);
        assertTrue(DrawUtil.loadTextTag("/help.txt", "utf-8", "help").startsWith("\u64cd\u4f5c"));
        step(1);
        // Help text is drawn near the top left; down and up scroll it, and a tap at (330, 600)
        // goes back.
        assertTrue(whiteIn(44, 44, 250, 20));
        press(-2);
        press(-1);
        tap(330, 600);
        assertSame(menu, Screen.current);
        menu.selected = 5;
        press(-5);
        step(1);
        assertTrue(whiteIn(44, 44, 120, 20));
        press(GameController.rightSoftKey);
        assertSame(menu, Screen.current);
    }

    @Test
    public void exitAsksAndTheRightSoftKeyReturnsToTheMenu() {
        menu.selected = 6;
        press(-5);
        step(1);
        // The exit prompt draws text in this area, and the right soft key removes it.
        assertTrue(whiteIn(100, 280, 160, 40));
        press(GameController.rightSoftKey);
        step(1);
        assertFalse(whiteIn(100, 280, 160, 40));
        assertSame(menu, Screen.current);
    }

    /** Some pixel of the area is near white (the text is drawn smoothed). */
    static boolean whiteIn(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // Each channel needs bits 0xa0: 0xf0f0f0 passes, while 0xc0c0c0 fails because 0xc0
                // & 0xa0 gives 0x80.
                if ((pixel(i, j) & 0xa0a0a0) == 0xa0a0a0) {
                    return true;
                }
            }
        }
        return false;
    }
}
