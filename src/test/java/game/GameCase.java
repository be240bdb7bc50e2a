package game;

import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

/** Steps the running game frame by frame, the way the loop does, with the loop paused. */
public abstract class GameCase {
    static final Image frame = Image.createImage(360, 640);

    static void pauseLoop() throws InterruptedException {
        GameController.pause();
        Thread.sleep(150);
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            Screen.current.update();
            Screen.canvas.paint(frame.getGraphics());
        }
    }

    /** Loads a map through the loading screen, as an exit or Continue does, and waits for it. */
    static void enterStage(String map, int x, int y) throws InterruptedException {
        pauseLoop();
        LoadingScreen.getInstance().startMapLoad(MainMenuScreen.getInstance(), map, x, y);
        for (int i = 0; i < 200 && !(Screen.current == StageScene.getInstance() && StageScene.map != null); i++) {
            step(1);
            Thread.sleep(20);
        }
    }

    /** Puts the hero, healed, on the unit's left facing it; strikes on every sixth frame. */
    static void standBeside(EnemyUnitA unit, int frame) {
        Hero hero = StageScene.hero;
        hero.health = hero.maxHealth;
        hero.sprite.x = unit.body.x - 30;
        hero.sprite.y = unit.body.y;
        hero.sprite.flipped = false;
        if (frame % 6 == 0) {
            press(-5);
        }
    }

    /** Steps until the screen is current, as a loading screen hands over to it. */
    static void waitFor(Screen screen) throws InterruptedException {
        for (int i = 0; i < 200 && Screen.current != screen; i++) {
            step(1);
            Thread.sleep(20);
        }
        org.junit.Assert.assertSame(screen, Screen.current);
    }

    static void press(int keyCode) {
        Screen.canvas.keyPressed(keyCode);
        Screen.canvas.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        Screen.canvas.pointerPressed(x, y);
        Screen.canvas.pointerReleased(x, y);
    }

    /** The loop no longer updates the current screen, even when not paused. */
    static void assertLoopEnded() throws InterruptedException {
        final int[] updates = new int[1];
        new Screen() {
            public void update() {
                updates[0]++;
            }
        }.enter(null);
        GameController.resume();
        Thread.sleep(300);
        org.junit.Assert.assertEquals(0, updates[0]);
    }

    /** The text of the open alert, read from its box. */
    static String alertText() throws Exception {
        java.lang.reflect.Field dialog = AlertScreen.class.getDeclaredField("dialog");
        java.lang.reflect.Field lines = DialogBox.class.getDeclaredField("lines");
        dialog.setAccessible(true);
        lines.setAccessible(true);
        java.util.Vector text = (java.util.Vector) lines.get(dialog.get(null));
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < text.size(); i++) {
            all.append((char[]) text.elementAt(i));
        }
        return all.toString();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
