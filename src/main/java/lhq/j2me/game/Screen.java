package lhq.j2me.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * A screen of the game. Only one is current: the frame loop updates and paints it and hands it
 * the input. width/height are the layout size, screenWidth/screenHeight the canvas's real size.
 */
public class Screen {
    public static Screen current;
    public static GameController canvas;
    public static MIDlet midlet;
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public Screen parent;

    public void enter(Screen previous) {
        parent = previous;
        current = this;
    }

    public void close() {
        current = parent;
    }

    public void update() {}

    public void paint(Graphics g) {}

    public void keyPressed(int keyCode) {}

    public void keyReleased(int keyCode) {}

    public void pointerPressed(int x, int y) {}

    public void pointerReleased(int x, int y) {}

    public void menuResult(int choice) {}

    public boolean runScript(String command, String[] args) {
        return false;
    }
}
