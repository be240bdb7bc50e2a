package game;

import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Screen;

/**
 * The stage drawn behind a menu.
 */
public final class Background {
    private Background() {}

    public static void paint(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        StageScene.getInstance().paint(g);
        // The stage leaves its camera translation on the graphics.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }
}
