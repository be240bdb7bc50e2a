/*
 * Runs the game loop as a full-screen Canvas and forwards each paint, key and pointer event to the
 * current Screen. run updates that screen and repaints it, then sleeps out the rest of the frame
 * time. keyPressed also records press times for getKeyHoldTime and a short key history for
 * isKeySequence. pause, resume, exit and endLoop only set flags the loop reads, and showNotify
 * clears the paused flag.
 */
package lhq.j2me.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas, the frame loop and the game's settings. The loop updates the current screen about
 * every 60 ms unless paused, then repaints it. Painting and input go on while paused.
 */
public class GameController extends Canvas implements Runnable {
    /**
     * A frame target of 60 ms, about 16 frames per second.
     */
    private static final long FRAME_TIME = 60L;
    private static final int HISTORY_SIZE = 8;

    public static GameContext context;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static Screen currentScene;

    /**
     * Written from lifecycle calls and static methods but read by the loop thread, hence volatile.
     */
    private static volatile boolean running;
    private static volatile boolean paused;

    /**
     * Maps an Integer key code to the time it was last pressed; keyReleased removes it.
     */
    private final Hashtable pressTimes = new Hashtable();
    private final int[] historyKeys = new int[HISTORY_SIZE];
    private final long[] historyTimes = new long[HISTORY_SIZE];
    private int historyCount;

    public GameController() {
        setFullScreenMode(true);
        // Set here so run's loop starts live; once exit or endLoop clear it, run returns.
        running = true;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void exit() {
        running = false;
        Screen.midlet.notifyDestroyed();
    }

    static void endLoop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // Read once so the null test and the call use the same screen even if another
                // thread changes it.
                Screen screen = Screen.current;
                if (!paused && screen != null) {
                    screen.update();
                }
                repaint();
                // Blocks until the paint is done, so update and paint alternate on this thread.
                serviceRepaints();
            } catch (Exception e) {
                // Caught per frame so one failing frame does not end the loop.
                e.printStackTrace();
            }
            // E.g. a frame that took 45 ms sleeps 15 ms; one that took 70 ms only yields.
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void paint(Graphics g) {
        Screen screen = Screen.current;
        if (screen != null) {
            try {
                screen.paint(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void keyPressed(int keyCode) {
        long now = System.currentTimeMillis();
        pressTimes.put(new Integer(keyCode), new Long(now));
        // Locked because isKeySequence may read the history from another thread.
        synchronized (historyKeys) {
            // The history keeps the most recent presses, oldest first.
            if (historyCount == HISTORY_SIZE) {
                // When full, drops the oldest press by shifting all entries left one place.
                System.arraycopy(historyKeys, 1, historyKeys, 0, HISTORY_SIZE - 1);
                System.arraycopy(historyTimes, 1, historyTimes, 0, HISTORY_SIZE - 1);
                historyCount--;
            }
            historyKeys[historyCount] = keyCode;
            historyTimes[historyCount] = now;
            historyCount++;
        }
        Screen screen = Screen.current;
        if (screen != null) {
            screen.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        pressTimes.remove(new Integer(keyCode));
        Screen screen = Screen.current;
        if (screen != null) {
            screen.keyReleased(keyCode);
        }
    }

    public void pointerPressed(int x, int y) {
        Screen screen = Screen.current;
        if (screen != null) {
            screen.pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        Screen screen = Screen.current;
        if (screen != null) {
            screen.pointerReleased(x, y);
        }
    }

    // Never 0 while the key is held, so callers can test > 0.
    public long getKeyHoldTime(int keyCode) {
        Long pressed = (Long) pressTimes.get(new Integer(keyCode));
        if (pressed == null) {
            return 0L;
        }
        long held = System.currentTimeMillis() - pressed.longValue();
        return held < 1L ? 1L : held;
    }

    public boolean isKeySequence(int[] keys, long ms) {
        if (keys == null || keys.length == 0) {
            return false;
        }
        synchronized (historyKeys) {
            // Compares the last keys.length presses in order; a sequence longer than the history
            // can never match.
            int first = historyCount - keys.length;
            if (first < 0) {
                return false;
            }
            for (int i = 0; i < keys.length; i++) {
                if (historyKeys[first + i] != keys[i]) {
                    return false;
                }
            }
            // E.g. presses at 100, 250 and 400 ms match a three-key sequence for ms 300, since 400
            // - 100 = 300.
            return historyTimes[historyCount - 1] - historyTimes[first] <= ms;
        }
    }

    protected void hideNotify() {
        // Only a MIDlet of type MIDlhq is told; any other MIDlet gets no notice.
        if (Screen.midlet instanceof MIDlhq) {
            ((MIDlhq) Screen.midlet).onHidden();
        }
    }

    protected void showNotify() {
        resume();
    }
}
