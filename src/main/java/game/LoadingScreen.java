/*
 * Shows a progress bar while a GameLoader thread prepares the next scene, then opens that scene.
 * Each start method records the target, sets the mode, resets progress, loadFinished and state,
 * and enters the screen. update starts the loader thread once while in state 0. After
 * setLoadedState moves the screen to state 1, update opens the target and drops the bar images.
 * The bar is driven by paint calls, not by the loader, and package-level static accessors expose
 * the target fields.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;

/**
 * Mode selects what happens after loading. 0 and 6 start the stage script, 1 opens the world map
 * at the node, 2 returns to the parent. State 0 is loading; setLoadedState switches to state 1.
 */
public final class LoadingScreen extends Screen {
  private static LoadingScreen instance;
  /**
   * Ranges from 0 to 99 and is advanced by paint, not by the loader thread.
   */
  private int progress = 0;
  private String mapName;
  private int mapX;
  private int mapY;
  /**
   * In state 0 this flag marks that the loader thread has started, and it is cleared again on
   * entering state 1.
   */
  private boolean loadFinished = false;
  private int mapGroup;
  private int mapIndex;
  private int mode = 0;
  private Image barBack;
  private Image barFront;
  private int state;


  public static LoadingScreen getInstance() {
    if(instance == null) {
      instance = new LoadingScreen();
    }

    return instance;
  }

  private LoadingScreen() {}

  public final void startMapLoad(Screen previous, String mapName, int mapX, int mapY) {
    this.mode = 0;
    this.mapName = mapName;
    this.mapX = mapX;
    this.mapY = mapY;
    System.out.println("scnload loadmap" + mapX);
    System.out.println("scnload loadmap" + mapY);
    this.progress = 0;
    this.loadFinished = false;
    this.state = 0;
    super.enter(previous);
  }

  public final void startWorldMapLoad(Screen previous, int mapGroup, int mapIndex) {
    this.mapGroup = mapGroup;
    this.mapIndex = mapIndex;
    this.mode = 1;
    this.progress = 0;
    this.loadFinished = false;
    this.state = 0;
    super.enter(previous);
  }

  public final void startMainMenuLoad(Screen previous) {
    this.mode = 2;
    this.progress = 0;
    this.loadFinished = false;
    this.state = 0;
    super.enter(previous);
  }

  /**
   * Runs the same path as mode 0 in update, but it does not set mapName, mapX or mapY, so they
   * keep their previous values.
   */
  public final void startSpecial(Screen previous, int value) {
    this.mode = 6;
    this.progress = 0;
    this.loadFinished = false;
    this.state = 0;
    super.enter(previous);
  }

  public final void update() {
    if(this.state == 0) {
      // The first update in state 0 sets loadFinished here, so only one GameLoader thread starts.
      if(this.loadFinished) {
        return;
      }

      this.loadFinished = true;
      (new Thread(new GameLoader(this))).start();
    } else if(this.state == 1) {
      // Mode 2 makes the parent current again, mode 1 opens the world map, and modes 0 and 6 run
      // script 1000 on StageScene.
      this.loadFinished = false;
      if(this.mode == 2) {
        current = parent;
      } else if(this.mode == 1) {
        WorldMapScreen.getInstance().open(null, this.mapGroup, this.mapIndex);
      } else {
        // The runner's parent is cleared before running, so the script is not tied to this loading
        // screen.
        ScriptRunner.getInstance().parent = null;
        ScriptRunner.getInstance().run(StageScene.getInstance(), 1000);
      }

      // The bar images are released here and loaded again by paint when the next load begins.
      this.barBack = null;
      this.barFront = null;
    }

  }

  public final void paint(Graphics graphics) {
    // Only the 360 px wide portrait layout is supported.
    if(360 != canvas.getWidth()) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 640, 360);
      graphics.fillRect(0, 0, 640, 360);
      graphics.setColor(0xFF0000);
      graphics.drawString("\u8bf7\u7ad6\u5c4f\u8fdb\u884c\u6e38\u620f", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
    } else if(this.state == 0) {
      // Progress grows 5 per frame, 5, 10, … 95, then 100 is capped to 99, so the bar fills after
      // 20 paints whatever the loader is doing.
      this.progress += 5;
      if(this.progress > 99) {
        this.progress = 99;
      }

      if(this.barBack == null || this.barFront == null) {
        try {
          this.barBack = Image.createImage("/load1.png");
          this.barFront = Image.createImage("/load2.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(this.barBack, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      // Subtraction binds tighter than the shift, so the x is (screenWidth - width) / 2, the left
      // edge of the centred bar. The clip reveals the first width * progress / 99 pixels: a 200 px
      // bar at progress 50 shows 101 px.
      graphics.setClip(screenWidth - this.barFront.getWidth() >> 1, screenHeight - this.barFront.getHeight() >> 1, this.barFront.getWidth() * this.progress / 99, this.barFront.getHeight());
      graphics.drawImage(this.barFront, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      // Restores the full-screen clip after the partial bar is drawn.
      graphics.setClip(0, 0, screenWidth, screenHeight);
    } else {
      // Any state other than 0 draws only a fixed line of text.
      graphics.drawString("effect else", 50, 50, 0);
    }

  }

  // Always sets the flag to true; the argument is ignored.
  static boolean setLoadFinished(LoadingScreen screen, boolean finished) {
    screen.loadFinished = true;
    return true;
  }

  /**
   * These static accessors give classes in the package read access to the target that the start
   * methods recorded.
   */
  static int getMode(LoadingScreen screen) {
    return screen.mode;
  }

  static String getMapName(LoadingScreen screen) {
    return screen.mapName;
  }

  static int getMapX(LoadingScreen screen) {
    return screen.mapX;
  }

  static int getMapY(LoadingScreen screen) {
    return screen.mapY;
  }

  static int getMapGroup(LoadingScreen screen) {
    return screen.mapGroup;
  }

  static int getMapIndex(LoadingScreen screen) {
    return screen.mapIndex;
  }

  // Always switches to state 1; the argument is ignored.
  static int setLoadedState(LoadingScreen screen, int state) {
    screen.state = 1;
    return 1;
  }
}
