package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PauseTest extends GameCase {
    int updates;

    @Test
    public void pauseShowsTheAlertOnceAndAResumeRunsTheLoopUntilATouchClosesIt() throws Exception {
        Screen probe = new Screen() {
            public void update() {
                updates++;
            }
        };
        probe.enter(null);
        SoundManager.play("/0.mid", -1);
        main midlet = (main) Screen.midlet;
        midlet.pauseApp();
        midlet.onHidden();
        assertSame(AlertScreen.getInstance(), Screen.current);
        assertSame(probe, AlertScreen.getInstance().parent);
        assertTrue(main.paused);
        midlet.startApp();
        assertSame(AlertScreen.getInstance(), Screen.current);
        tap(180, 300);
        assertSame(probe, Screen.current);
        assertFalse(main.paused);
        assertTrue(SoundManager.isEnabled());
        Thread.sleep(300);
        assertTrue(updates > 0);
    }
}
