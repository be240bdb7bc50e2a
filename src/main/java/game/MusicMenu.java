/*
 * Shows a music on/off screen. enter loads four icon images once into a static array; paint draws
 * the title, the current sound state, a back label and two clipped, jittering halves of one icon.
 * Touches are mapped to key codes and go through keyPressed, where left stops sound, right starts
 * it, and the left soft key or fire closes the screen.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

/**
 * Music settings screen.
 */
public final class MusicMenu extends Screen {

    /** Images loaded from /music0.png to /music3.png */
    private static Image[] musicIcons;

    /** Singleton */
    private static MusicMenu instance;

    /**
     * Grows by 3 per painted frame and wraps from 9 to 0, cycling 0, 3, 6; animTick % 4 then gives
     * offsets 0, 3, 2.
     */
    private int animTick;

    private MusicMenu() {
        animTick = 0;
    }

    public static MusicMenu getInstance() {
        if (instance == null) {
            instance = new MusicMenu();
        }
        return instance;
    }

    @Override
    public void enter(Screen parent) {
        super.enter(parent);
        // Images load on the first enter only; if one load throws, the loop stops and the later
        // slots stay null.
        if (musicIcons == null) {
            musicIcons = new Image[4];
            try {
                for (int i = 0; i < musicIcons.length; i++) {
                    musicIcons[i] = Image.createImage("/music" + i + ".png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Ask for portrait orientation when the screen is not 360 wide
        if (360 != canvas.getWidth()) {
            g.setColor(0x000000);
            g.setClip(0, 0, 640, 360);
            g.fillRect(0, 0, 640, 360);
            g.setColor(0xff0000);
            g.drawString("请竖屏进行游戏", 320, 180, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        animTick += 3;
        if (animTick == 9) {
            animTick = 0;
        }

        g.setClip(0, 0, width, height);
        g.setColor(0xff0000);
        g.drawString("音乐设置", width >> 1, 100, Graphics.TOP | Graphics.HCENTER);

        if (SoundManager.isEnabled()) {
            g.drawString("开", width >> 1, (height >> 1) - 9, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("关", width >> 1, (height >> 1) - 9, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("返回", width - 10, height - 10, Graphics.BOTTOM | Graphics.RIGHT);

        // Each copy is clipped to half the icon's width; the left copy sits 40 px left of centre
        // and shifts further left by the offset, the right copy 45 px right and shifts right. With
        // width 360 and tick 3 the centres are at x 137 and 228.
        g.setClip((width - musicIcons[3].getWidth() >> 1) - 40 - animTick % 4,
                height - musicIcons[3].getHeight() + 1 >> 1,
                musicIcons[3].getWidth() / 2, musicIcons[3].getHeight());
        g.drawImage(musicIcons[3], (width >> 1) - 40 - animTick % 4, height >> 1, Graphics.VCENTER | Graphics.HCENTER);

        g.setClip((width >> 1) + 45 + animTick % 4,
                height - musicIcons[3].getHeight() + 1 >> 1,
                musicIcons[3].getWidth() / 2, musicIcons[3].getHeight());
        g.drawImage(musicIcons[3], (width >> 1) + 45 + animTick % 4, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Touch areas map to key codes -3, -4 and -5
        if (x > 112 && x < 155 && y > 300 && y < 337) {
            keyPressed(-3);
        }
        if (x > 207 && x < 253 && y > 300 && y < 347) {
            keyPressed(-4);
        }
        if (x > 305 && x < 358 && y > 596 && y < 636) {
            keyPressed(-5);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);

        // Closing is checked first, so the fire action never changes the sound.
        if (keyCode == GameController.leftSoftKey || action == Canvas.FIRE) {
            close();
            return;
        }

        // The on/off label reads SoundManager.isEnabled, so it shows whatever these calls leave in
        // that state.
        if (action == Canvas.LEFT) {
            SoundManager.stop();
        } else if (action == Canvas.RIGHT) {
            SoundManager.play("/0.mid", -1);
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        // no-op
    }
}
