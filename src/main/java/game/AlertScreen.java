/*
 * A modal message screen, kept as one shared instance, that draws a text dialog over the screen it
 * was opened from. show builds a new DialogBox for the message and enters with the caller as
 * parent. paint repaints that parent, tiles a blank image over it, then draws the alert image and
 * the dialog. Touches are turned into key codes by screen region and passed to keyPressed. There
 * the fire action scrolls the dialog until no text is left, then closes the screen and resumes
 * sound if the game was paused.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;

public final class AlertScreen extends Screen {
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static AlertScreen instance;
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Replaced on every show, so paint and keyPressed need show to have run at least once.
   */
  private static DialogBox dialog;
  /**
   * Loaded on the first paint in the portrait layout and kept for every later alert.
   */
  public static Image alertImage;


  public static AlertScreen getInstance() {
    if(instance == null) {
      instance = new AlertScreen();
    }

    return instance;
  }

  private AlertScreen() {}

  public final void show(Screen parent, String message) {
    // The height is twice the small font's line height plus 8 px, so it follows the font size of
    // the device.
    dialog = new DialogBox(message, 200, (font.getHeight() << 1) + 8, 4, font, false);
    dialog.setTextColor(0xFFFFFF);
    // The screen passed here becomes the parent that paint draws under the dialog.
    super.enter(parent);
  }

  public final void paint(Graphics graphics) {
    // Only the 360 px wide portrait layout is supported.
    if(360 != canvas.getWidth()) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 640, 360);
      graphics.fillRect(0, 0, 640, 360);
      graphics.setColor(0xFF0000);
      graphics.drawString("\u8bf7\u7ad6\u5c4f\u8fdb\u884c\u6e38\u620f", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      // The parent is drawn first so the alert appears on top of the current scene, and the tiled
      // blank image is laid over it before the dialog.
      parent.paint(graphics);
      // Centres the dialog vertically: for example, screenHeight 640 and a dialog height of 40
      // give y = 300.
      int dialogY = (screenHeight - dialog.getHeight()) / 2;
      DrawUtil.drawTiled(graphics, DrawUtil.blankImage, 0, 0, screenWidth, screenHeight);
      if(alertImage == null) {
        try {
          alertImage = Image.createImage("/Alert.png");
        } catch (IOException e) {
          // If loading fails, alertImage stays null and the load is tried again on the next paint.
          e.printStackTrace();
        }
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      // The image is centred 2 px above the screen's vertical centre.
      graphics.drawImage(alertImage, screenWidth >> 1, (screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
      // The dialog has a fixed x of 90 and the y computed above.
      dialog.draw(graphics, 90, dialogY);
    }
  }

  public final void pointerPressed(int pointerX, int pointerY) {

    // The regions are tested in order and the first match wins, so where rectangles overlap the
    // earlier one takes the touch. For example, a touch at (150, 493) lies in this region and in
    // the one tested later, and it sends -1.
    if(pointerX > 130 && pointerX < 230 && pointerY > 430 && pointerY < 496) {
      System.out.println(111);
      // The negative codes go through keyPressed, which only reacts when getGameAction maps them
      // to FIRE.
      keyPressed(-1);
      return;
    }

    if(pointerX > 130 && pointerX < 230 && pointerY > 570 && pointerY < 636) {
      keyPressed(-2);
      return;
    }

    if(pointerX > 66 && pointerX < 129 && pointerY > 492 && pointerY < 568) {
      keyPressed(-3);
      return;
    }

    if(pointerX > 230 && pointerX < 298 && pointerY > 499 && pointerY < 565) {
      keyPressed(-4);
      return;
    }

    if(pointerX > 128 && pointerX < 233 && pointerY > 491 && pointerY < 541) {
      keyPressed(-5);
    } else if(pointerX > 0 && pointerX < 90 && pointerY > 576 && pointerY < 639) {
      keyPressed(GameController.leftSoftKey);
    } else if(pointerX > 263 && pointerX < 359 && pointerY > 572 && pointerY < 639) {
      keyPressed(GameController.rightSoftKey);
    } else if(pointerX > 118 && pointerX < 143 && pointerY > 387 && pointerY < 412) {
      keyPressed(Canvas.KEY_NUM1);
    } else if(pointerX > 152 && pointerX < 176 && pointerY > 386 && pointerY < 412) {
      keyPressed(Canvas.KEY_NUM3);
    } else if(pointerX > 183 && pointerX < 208 && pointerY > 386 && pointerY < 412) {
      keyPressed(Canvas.KEY_NUM7);
    } else if(pointerX > 214 && pointerX < 239 && pointerY > 386 && pointerY < 412) {
      keyPressed(Canvas.KEY_NUM9);
    } else {
      // A touch outside every listed region counts as a fire press. buttonPressed and
      // pressedAction stay set until pointerReleased clears them.
      StageScene.buttonPressed = true;
      keyPressed(-5);
      StageScene.pressedAction = -5;
    }
  }

  public final void pointerReleased(int pointerX, int pointerY) {
    // Clears every StageScene direction and button flag on release, so no input stays held once
    // the alert is gone.
    super.pointerReleased(pointerX, pointerY);
    StageScene.leftPressed = false;
    StageScene.rightPressed = false;
    StageScene.upPressed = false;
    StageScene.downPressed = false;
    StageScene.buttonPressed = false;
    StageScene.pressedAction = 0;
  }

  public final void keyPressed(int keyCode) {
    // Only the FIRE game action is handled, and any other key is ignored.
    int action = canvas.getGameAction(keyCode);
    if(action == Canvas.FIRE) {
      if(dialog.hasMore()) {
        // Each fire press scrolls the dialog twice before checking again for more text.
        dialog.scrollDown();
        dialog.scrollDown();
      } else {
        // main.paused is cleared and sound resumed before close, so the scene behind continues
        // unpaused.
        if(main.paused) {
          SoundManager.resume();
          main.paused = false;
        }

        close();
      }
    }
  }
}
