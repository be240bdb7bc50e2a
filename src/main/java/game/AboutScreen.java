/*
 * A singleton screen that shows either a fixed built-in text or the text loaded from /help.txt.
 * The text sits in a scrolling DialogBox over a black background, with a back image in the
 * bottom-right corner. open chooses the text by mode and must run before paint, because paint uses
 * textBox and images[2]. The right soft key, or a tap in the bottom area, closes the screen and
 * drops the images array. UP and DOWN scroll the text.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

public final class AboutScreen extends Screen {
    private static AboutScreen instance;
    private static DialogBox textBox;
    /**
     * Loaded on the first help open and kept across closes, unlike images.
     */
    private static String helpText;
    /**
     * Only index 2 is ever filled; the other two slots stay null.
     */
    private static Image[] images;
    private static int frameCounter;

    public static AboutScreen getInstance() {
        if (instance == null) instance = new AboutScreen();
        return instance;
    }

    private AboutScreen() {}

    public final void open(Screen previous, int mode) {
        // Mode 0 shows the built-in text; any other mode shows the help text.
        if (mode == 0) {
            textBox = new DialogBox("\u5173\u4E8E\u6211\u4EEC\n\u516C\u53F8\uFF1A\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4\n\u7535\u8BDD\uFF1A01234567\n\u90AE\u7BB1\uFF1Aservice@studio.example", 130, 640, 4, null, false);
        } else {
            if (helpText == null) {
                helpText = DrawUtil.loadTextTag("/help.txt", "utf-8", "help");
            }
            textBox = new DialogBox(helpText, 300, 640, 4, null, false);
        }
        if (images == null) {
            images = new Image[3];
            try { images[2] = Image.createImage("/back.png"); } catch (IOException e) { e.printStackTrace(); }
        }
        textBox.setTextColor(0xFFFFFF);
        super.enter(previous);
    }

    public final void paint(Graphics g) {
        // A canvas width other than 360 draws only a red message on a 640x360 black area and skips
        // the screen content.
        if (360 != Screen.canvas.getWidth()) {
            g.setColor(0);
            g.setClip(0, 0, 640, 360);
            g.fillRect(0, 0, 640, 360);
            g.setColor(0xFF0000);
            g.drawString("\u8BF7\u7AD6\u5C4F\u8FDB\u884C\u6E38\u620F", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // Counts 1 to 9 and then wraps to 0.
        if (++frameCounter > 9) frameCounter = 0;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // BOTTOM|RIGHT places the image's bottom-right corner on the last pixel of the screen.
        g.drawImage(images[2], screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        textBox.draw(g, 40, 40);
    }

    public final void pointerPressed(int x, int y) {
        // A tap inside this bottom area is forwarded as the right soft key.
        if (x > 307 && x < 365 && y > 580 && y < 640) {
            keyPressed(GameController.rightSoftKey);
        }
    }

    public final void keyPressed(int key) {
        if (key == GameController.rightSoftKey) {
            close();
            // 释放资源
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            // With images null, the next open loads the back image again.
            images = null;
            return;
        }
        // Other keys are mapped to game actions; any action besides UP and DOWN does nothing.
        int action = Screen.canvas.getGameAction(key);
        if (action == Canvas.UP) {
            textBox.scrollUp();
        } else if (action == Canvas.DOWN) {
            textBox.scrollDown();
        }
    }
}
