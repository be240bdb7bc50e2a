/*
 * Walks through each entry of the in-game menu over stage1: resume, music, help, and going back to
 * the main menu behind a confirm dialog. choose opens the menu with the left soft key and moves
 * down to an entry; resume moves back up to entry 0.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class InGameMenuTest extends GameCase {
    static void choose(int entry) {
        press(GameController.leftSoftKey);
        assertSame(InGameMenu.getInstance(), Screen.current);
        // One frame is stepped after opening the menu, so it is drawn before any arrow key.
        step(1);
        for (int i = 0; i < entry; i++) {
            press(-2);
        }
        press(-5);
        step(1);
    }

    @Test
    public void theMenuResumesOpensMusicAndHelpAndAsksBeforeGoingBackToTheMainMenu() throws Exception {
        enterStage("stage1.m", 100, 300);
        choose(0);
        assertSame(StageScene.getInstance(), Screen.current);
        choose(1);
        assertSame(MusicMenu.getInstance(), Screen.current);
        press(-5);
        assertSame(InGameMenu.getInstance(), Screen.current);
        resume(1);
        choose(2);
        assertSame(AboutScreen.getInstance(), Screen.current);
        press(GameController.rightSoftKey);
        assertSame(InGameMenu.getInstance(), Screen.current);
        resume(2);
        choose(3);
        // Entry 3 asks first; the right soft key cancels back to the menu with entry 3 still
        // selected, so fire opens the dialog again.
        assertSame(DialogManager.getInstance(), Screen.current);
        press(GameController.rightSoftKey);
        assertSame(InGameMenu.getInstance(), Screen.current);
        press(-5);
        assertSame(DialogManager.getInstance(), Screen.current);
        // Confirming goes through loading to the main menu, and the stage's hero is cleared.
        press(-5);
        assertSame(LoadingScreen.getInstance(), Screen.current);
        waitFor(MainMenuScreen.getInstance());
        assertNull(StageScene.hero);
        step(2);
    }

    /** Back to entry 0, which resumes the stage. */
    static void resume(int from) {
        // Pressing up from entries 1 or 2 goes back to entry 0, and fire then resumes the stage.
        for (int i = 0; i < from; i++) {
            press(-1);
        }
        press(-5);
        assertSame(StageScene.getInstance(), Screen.current);
    }
}
