/*
 * A guard that walks back and forth in x between startPos and endPos and kills the hero if it
 * spots them. The constructor resizes type-0 collision boxes and looks up the idle and walk action
 * ids once, for all guards. Each update clamps the guard to its range, waits and turns at either
 * end, and checks whether the hero is seen. It then moves by speed plus the sprite's motion
 * offset, undoing any axis step that lands in a rejected spot.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class PatrolMover {
  /**
   * A shared list of guards, static and so common to every instance.
   */
  public static Vector movers = new Vector();
  /**
   * The action ids come from the first guard's sprite and are reused by every later guard.
   */
  private static int idleId;
  private static int walkId;
  private static boolean firstRun = true;
  public Sprite sprite;
  private int startPos;
  private int endPos;
  private int pauseTicks = 0;
  private int speed;
  private int stepCount;

  public PatrolMover(Sprite sprite, int startPos, int endPos) {
    this.sprite = sprite;
    this.startPos = startPos;
    this.endPos = endPos;
    if(this.sprite.boxes != null) {
      for(int row = 0; row < this.sprite.boxes.length; ++row) {
        if(this.sprite.boxes[row] != null) {
          for(int col = 0; col < this.sprite.boxes[row].length; ++col) {
            // Boxes whose fifth value is 0 get a fixed 26×8 rectangle starting at (-13, -6), in
            // both boxes and baseBoxes.
            if(this.sprite.boxes[row][col][4] == 0) {
              this.sprite.boxes[row][col][0] = -13;
              this.sprite.boxes[row][col][1] = -6;
              this.sprite.boxes[row][col][2] = 26;
              this.sprite.boxes[row][col][3] = 8;
              this.sprite.baseBoxes[row][col][0] = -13;
              this.sprite.baseBoxes[row][col][1] = -6;
              this.sprite.baseBoxes[row][col][2] = 26;
              this.sprite.baseBoxes[row][col][3] = 8;
            }
          }
        }
      }
    }

    if(firstRun) {
      firstRun = false;
      idleId = this.sprite.findAction("dj");
      walkId = this.sprite.findAction("zl");
    }

    this.sprite.setAction(idleId, 0);
    // Moves 4 px per update to the right when not flipped and 4 px to the left when flipped.
    this.speed = !this.sprite.flipped?4:-4;
  }

  public final void update(Hero hero) {
    int action = this.sprite.getAction();
    int dx = 0;
    int dy = 0;
    if(action == walkId || action == idleId) {
      // Clamps x into the range, so overshooting by a step lands exactly on the end and starts the
      // pause count.
      if(this.sprite.x <= this.startPos) {
        this.sprite.x = this.startPos;
      } else if(this.sprite.x >= this.endPos) {
        this.sprite.x = this.endPos;
      }

      // Wait at either end of the path, then turn around.
      if((this.sprite.x == this.startPos || this.sprite.x == this.endPos) && ++this.pauseTicks > 10) {
        this.stepCount = 0;
        this.speed = 0;
        this.pauseTicks = 0;
        this.sprite.flipped = !this.sprite.flipped;
        this.speed = !this.sprite.flipped?4:-4;
      }

      // The hero is caught when on the same row and in front of the patrol.
      if(Sprite.abs(hero.sprite.y - this.sprite.y) < 20) {
        if(!this.sprite.flipped) {
          if(hero.sprite.x - this.sprite.x >= 0) {
            // Shakes the stage, shows the alert over the current screen and kills the hero. The
            // return skips this guard's movement for the frame.
            StageScene.shakeCount = 8;
            AlertScreen.getInstance().show(Screen.current, "\u554a~~~\u88ab\u53d1\u73b0\u4e86\u5417?");
            StageScene.hero.health = 0;
            StageScene.hero.die();
            return;
          }
        } else if(this.sprite.x - hero.sprite.x >= 0) {
          StageScene.shakeCount = 8;
          AlertScreen.getInstance().show(Screen.current, "\u554a~~~\u88ab\u53d1\u73b0\u4e86\u5417?");
          StageScene.hero.health = 0;
          StageScene.hero.die();
          return;
        }
      }

      // dx is set only in the idle or walk action, so any other action moves only by the sprite's
      // own motion offset.
      dx = this.speed;
    }

    // Switches from idle to walk once there is speed to move.
    if(action == idleId && dx != 0) {
      this.sprite.setAction(walkId, 0);
    }

    int[] offset = this.sprite.getMotion();
    int moveX = dx + offset[0];
    int moveY = dy + offset[1];
    this.sprite.x += moveX;
    // The x step is undone if checkArea returns 0, the sprite is blocked, or it comes within 30 px
    // of either map edge. It is tested apart from y, so a blocked x step does not cancel the
    // vertical one.
    if(moveX != 0 && (StageScene.map.checkArea(this.sprite, 0, null) == 0 || StageScene.isBlocked(this.sprite) || this.sprite.x < 30 || this.sprite.x > StageScene.map.getWidth() - 30)) {
      this.sprite.x -= moveX;
    }

    this.sprite.y += moveY;
    // The y step is undone on the same area and blocking checks, or if it leaves the range 0 to
    // map height.
    if(moveY != 0 && (StageScene.map.checkArea(this.sprite, 0, null) == 0 || StageScene.isBlocked(this.sprite) || this.sprite.y < 0 || this.sprite.y > StageScene.map.getHeight())) {
      this.sprite.y -= moveY;
    }

  }
}
