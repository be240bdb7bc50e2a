/*
 * Runs the start-up splash sequence from paint, while update does nothing. Stage 0 shows the logo
 * image for 500 ms. Stage 1 adds a prompt image and waits for a soft key. Stage 2 plays the logo
 * animation once and then opens the main menu with no parent. The left soft key turns music on,
 * playing the logo tune now and the menu tune later, while the right soft key skips all sound.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class LogoScreen extends Screen {
  /**
   * Set in enter and compared in stage 0 to time the first logo display.
   */
  private long startTime = 0L;
  private Image logoImage;
  private Image askImage;
  private int stage = 0;
  private Sprite logoAnim;
  private boolean playMusic;

  public final void enter(Screen previous) {
    try {
      // A load failure is printed and the screen is still entered, leaving the fields that failed
      // to load null.
      this.startTime = System.currentTimeMillis();
      this.logoAnim = Sprite.load("logo.an");
      this.logoImage = Image.createImage("/logoGame.png");
      this.askImage = Image.createImage("/logoAsk.png");
      // The sprite is placed at the screen centre here, which is why paint later draws it with a
      // 0,0 offset.
      this.logoAnim.x = screenWidth / 2;
      this.logoAnim.y = screenHeight / 2;
    } catch (Exception e) {
      e.printStackTrace();
    }

    super.enter(previous);
  }

  public final void update() {}

  public final void paint(Graphics graphics) {
    // Only the 360 px wide portrait layout is supported.
    if(360 != canvas.getWidth()) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 640, 360);
      graphics.fillRect(0, 0, 640, 360);
      graphics.setColor(0xFF0000);
      graphics.drawString("\u8bf7\u7ad6\u5c4f\u8fdb\u884c\u6e38\u620f", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
    } else if(this.stage == 0) {
      graphics.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      // The stage switch happens after the draw, so the logo appears at least once. The 500 ms
      // only counts while paint is being called.
      if(System.currentTimeMillis() - this.startTime > 500L) {
        this.stage = 1;
      }
    } else if(this.stage == 1) {
      graphics.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      graphics.drawImage(this.askImage, screenWidth / 2, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      this.logoAnim.paint(graphics, 0, 0);
      this.logoAnim.nextFrame();
      // When the animation ends, both images and the sprite are released, then the menu is entered
      // with no parent.
      if(this.logoAnim.isActionDone()) {
        this.logoImage = null;
        this.askImage = null;
        Sprite.release(this.logoAnim);
        this.logoAnim = null;
        if(this.playMusic) {
          // playMusic is true only when the left soft key was chosen in stage 1.
          SoundManager.play("/0.mid", -1);
        }

        MainMenuScreen.getInstance().enter(null);
      }
    }
  }

  public final void pointerPressed(int pointerX, int pointerY) {
    // The two bottom corners, each an 80 px square, act as the left and right soft keys.
    if(pointerX > 0 && pointerX < 80 && pointerY > 560 && pointerY < 640) {
      this.keyPressed(GameController.leftSoftKey);
    }

    if(pointerX > 280 && pointerX < 360 && pointerY > 560 && pointerY < 640) {
      this.keyPressed(GameController.rightSoftKey);
    }

  }

  public final void keyPressed(int keyCode) {
    // Keys are ignored outside stage 1, so the timed logo in stage 0 cannot be skipped.
    if(this.stage == 1) {
      if(keyCode == GameController.leftSoftKey) {
        SoundManager.play("/logo.mid", 1);
        this.logoAnim.setAction("logo", 1);
        this.playMusic = true;
        this.stage = 2;
      } else if(keyCode == GameController.rightSoftKey) {
        this.logoAnim.setAction("logo", 1);
        this.stage = 2;
      }
    }

  }

  public final void keyReleased(int keyCode) {}
}
