/*
 * Checks that a new game starts loading without piling up threads, shows a loading bar, pages
 * through the opening messages and arrives on stage1 with the hero at x 200 and the HUD drawn.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class NewGameTest extends GameCase {
    @Test
    public void newGameLoadsTheOpeningDialogsThenStageOneWithTheHud() throws Exception {
        pauseLoop();
        MainMenuScreen.getInstance().enter(null);
        MainMenuScreen.getInstance().selected = 0;
        press(-5);
        assertSame(LoadingScreen.getInstance(), Screen.current);
        // Two updates of the loading screen may add one thread at most, not one per update.
        int threads = Thread.activeCount();
        Screen.current.update();
        Screen.current.update();
        assertTrue(Thread.activeCount() <= threads + 1);
        step(1);
        assertEquals(0x40d040, pixel(82, 320));
        assertEquals(0x404040, pixel(200, 320));
        int pages = 0;
        // Steps up to 400 frames; while a message screen is up, fire is pressed every tenth frame
        // to turn its page.
        for (int i = 0; i < 400 && !(Screen.current == StageScene.getInstance() && "stage1.m".equals(StageScene.map.getName())); i++) {
            step(1);
            if (Screen.current == MessageScreen.getInstance() && i % 10 == 9) {
                press(-5);
                pages++;
            }
            Thread.sleep(10);
        }
        assertSame(StageScene.getInstance(), Screen.current);
        assertEquals("stage1.m", StageScene.map.getName());
        assertTrue(pages >= 3);
        assertEquals(200, StageScene.hero.sprite.x);
        step(1);
        // After one more frame, the HUD's two bars have their own colours at these points.
        assertEquals(0xe03030, pixel(100, 108));
        assertEquals(0x3060e0, pixel(100, 125));
    }
}
