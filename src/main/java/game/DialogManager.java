/*
 * Shows one shared yes/no question screen over the screen that opened it. show or showImage stores
 * either wrapped text lines or an animated sprite plus the option labels, then enters with the
 * parent. Each paint redraws the parent underneath, covers it with the tiled blank image and draws
 * the content and labels. Key and touch input both end in answer, which hands control back to the
 * parent.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * A yes/no question over the screen that asked it. The answer goes back through the parent's
 * menuResult: 0 for the left option, 1 for the right one.
 */
public final class DialogManager extends Screen {
    private static DialogManager instance;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Vector lines;
    private Sprite prompt;
    private String[] options;

    /**
     * All state lives in this one instance, so a second show replaces the content of the first.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private DialogManager() {}

    public void show(Screen parent, String text, String[] options) {
        // Text is wrapped 20 px inside each screen edge.
        this.lines = DrawUtil.wrapText(text == null ? "" : text, font, screenWidth - 40);
        // paint tests prompt before lines, so a sprite left by showImage would otherwise hide the
        // new text.
        this.prompt = null;
        this.options = options;
        enter(parent);
    }

    public void showImage(Screen parent, Sprite prompt) {
        this.lines = null;
        this.prompt = prompt;
        this.options = new String[] { "\u662f", "\u5426" };
        enter(parent);
    }

    public void paint(Graphics g) {
        if (parent != null) {
            parent.paint(g);
        }
        // Undoes any translation the parent's paint left, so the overlay is placed in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        DrawUtil.drawTiled(g, DrawUtil.blankImage, 0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        if (prompt != null) {
            // The sprite is centred and advanced one frame per paint, so it animates while the
            // question is open.
            prompt.x = screenWidth / 2;
            prompt.y = screenHeight / 2;
            prompt.paint(g, 0, 0);
            prompt.nextFrame();
        } else if (lines != null) {
            int lineHeight = font.getHeight() + 2;
            // Centres the text block; e.g. a screen height of 640, font height 14 and 3 lines give
            // a line height of 16 and a first line at y 296.
            int y = (screenHeight - lines.size() * lineHeight) / 2;
            for (int i = 0; i < lines.size(); i++) {
                String line = new String((char[]) lines.elementAt(i));
                g.drawString(line, screenWidth / 2, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(0xFFFFFF);
        if (options != null && options.length > 0 && options[0] != null) {
            g.drawString(options[0], 10, screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (options != null && options.length > 1 && options[1] != null) {
            g.drawString(options[1], screenWidth - 10, screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void keyPressed(int keyCode) {
        if (keyCode == GameController.leftSoftKey) {
            answer(0);
        } else if (keyCode == GameController.rightSoftKey) {
            answer(1);
        } else if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
            answer(0);
        }
    }

    public void pointerPressed(int x, int y) {
        // Fixed pixel boxes, not derived from the screen size: taps between x 90 and 270, or above
        // y 560, are ignored.
        if (x < 90 && y > 560) {
            answer(0);
        } else if (x > 270 && y > 560) {
            answer(1);
        }
    }

    private void answer(int choice) {
        // The parent becomes current before its callback; doing it afterwards would undo any
        // screen change made inside menuResult.
        current = parent;
        if (parent != null) {
            parent.menuResult(choice);
        }
    }
}
