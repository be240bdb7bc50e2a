package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music. Only one MIDI plays at a time; the file and loop count are remembered so that
 * resume() can start it again after a pause.
 */
public final class SoundManager {
    private static Player player;
    private static boolean enabled;
    static String playing;
    static int loops;

    private SoundManager() {}

    /**
     * A loop count of -1 plays for ever. A device error is only printed, and the music stays on.
     */
    public static void play(String file, int loopCount) {
        stop();
        enabled = true;
        playing = file;
        loops = loopCount;
        try {
            InputStream in = SoundManager.class.getResourceAsStream(file);
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        enabled = false;
    }

    public static void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resume() {
        if (enabled && playing != null) {
            play(playing, loops);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
