/*
 * Checks that a pause and resume from the platform shows an alert over the current screen and that
 * a tap on it resumes that screen, the loop and the music.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(EmulatorRunner.class)
public class PauseTest extends GameCase {
    int updates;

    @Test
    public void theWindowsPauseShowsTheAlertAndATouchAfterItsResumeRunsTheLoopAgain() throws Exception {
        // This screen only counts its updates, to show whether the loop is running again.
        Screen probe = new Screen() {
            public void update() {
                updates++;
            }
        };
        probe.enter(null);
        SoundManager.play("/0.mid", -1);
        // Calls the platform's pause and then start, as when the app window goes to the background
        // and comes back.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        assertSame(AlertScreen.getInstance(), Screen.current);
        assertSame(probe, AlertScreen.getInstance().parent);
        tap(180, 300);
        assertSame(probe, Screen.current);
        assertFalse(main.paused);
        assertTrue(SoundManager.isEnabled());
        Thread.sleep(300);
        // The counter is reset after a delay, so only updates made after the resume are counted.
        updates = 0;
        Thread.sleep(500);
        assertTrue(updates > 0);
    }
}
