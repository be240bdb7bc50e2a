/*
 * Main menu with seven entries, moved through with left and right and chosen with fire, plus an
 * exit confirmation page and a final image page shown before quitting. paint picks its view in
 * order: confirmExit first, then screenshot, otherwise the menu drawn from images loaded on
 * demand. Entry 0 starts a new game. Entry 1 restores a save from GameController.context into
 * StageScene, ScriptRunner and the world map data, then asks LoadingScreen for the saved map.
 * Other entries open music, about pages or a web page, or begin exiting. Images are released
 * before any map load, and the next menu paint reloads them.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;
import lhq.j2me.game.Sprite;

public final class MainMenuScreen extends Screen {
  private static MainMenuScreen instance;
  /**
   * Ranges from 0 to 6 and wraps at both ends, and it also selects the row of the label strip that
   * is drawn.
   */
  public int selected;
  /**
   * A non-null value switches paint and the key handlers to the final page. Only releaseImages
   * clears it.
   */
  private Image screenshot;
  /**
   * Static, so after releaseImages the next menu paint loads it again.
   */
  private static Image background;
  private static Image foreground;
  private Image musicIcon;
  private boolean confirmExit;

  public static MainMenuScreen getInstance() {
    if(instance == null) {
      instance = new MainMenuScreen();
    }

    return instance;
  }

  private MainMenuScreen() {}

  public final void enter(Screen previous) {
    super.enter(previous);
  }

  public final void update() {}

  public final void handleDialogResult(int result) {
    // Makes this screen current again before acting on the result.
    current = this;
    if("sound".equals(null)) {
      if(result == 0) {
        SoundManager.play("/0.mid", -1);
      } else {
        SoundManager.stop();
      }
    } else if("exit".equals(null) && result == 0) {
      SoundManager.stop();
      GameController.exit();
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
    } else if(this.confirmExit) {
      graphics.setColor(0xFFFFFF);
      graphics.drawString("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString("\u786e\u5b9a", 10, screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawString("\u8fd4\u56de", screenWidth - 10, screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
    } else if(this.screenshot != null) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(this.screenshot, 0, 0, 0);
    } else {
      try {
        if(background == null) {
          background = Image.createImage("/main.png");
        }

        if(foreground == null) {
          foreground = Image.createImage("/mainwz.png");
        }

        if(this.musicIcon == null) {
          this.musicIcon = Image.createImage("/music3.png");
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      graphics.drawImage(background, 0, 0, 0);
      // The foreground is a vertical strip of seven label rows. The clip shows one row, and the
      // image is shifted up by selected rows. For a 210 px strip, rows are 30 px, so selected 2
      // draws it at screenHeight - 225, putting the third row in the clip.
      graphics.setClip(screenWidth - foreground.getWidth() >> 1, screenHeight - 165, foreground.getWidth(), foreground.getHeight() / 7);
      graphics.drawImage(foreground, screenWidth >> 1, screenHeight - 165 - this.selected * foreground.getHeight() / 7, Graphics.HCENTER | Graphics.TOP);
      // Left half of the icon strip on the left, right half on the right.
      int centerX = screenWidth >> 1;
      int iconY = screenHeight - 158;
      // The right half is drawn by shifting the whole icon left by half its width, so the clip at
      // centerX + 60 catches only that half.
      graphics.setClip(centerX - 60, iconY, this.musicIcon.getWidth() / 2, this.musicIcon.getHeight());
      graphics.drawImage(this.musicIcon, centerX - 60, iconY, 0);
      graphics.setClip(centerX + 60, iconY, this.musicIcon.getWidth() / 2, this.musicIcon.getHeight());
      graphics.drawImage(this.musicIcon, centerX + 60 - this.musicIcon.getWidth() / 2, iconY, 0);
    }
  }


  public final void pointerPressed(int pointerX, int pointerY) {

    // On the confirmation and final pages only the two bottom corner squares respond.
    if(this.screenshot != null || this.confirmExit) {
      if(pointerX > 0 && pointerX < 80 && pointerY > 560 && pointerY < 640) {
        this.keyPressed(GameController.leftSoftKey);
      }

      if(pointerX > 280 && pointerX < 360 && pointerY > 560 && pointerY < 640) {
        this.keyPressed(GameController.rightSoftKey);
        return;
      }
    } else {
      // Menu touches send -4, -3 or -5. Where the middle rectangle overlaps the side ones, such as
      // x 143 to 145 or 216 to 221, the earlier test wins.
      if(pointerX > 215 && pointerX < 261 && pointerY > 462 && pointerY < 505) {
        this.keyPressed(-4);
      } else if(pointerX > 100 && pointerX < 146 && pointerY > 462 && pointerY < 505) {
        this.keyPressed(-3);
      } else if(pointerX > 142 && pointerX < 222 && pointerY > 462 && pointerY < 505) {
        this.keyPressed(-5);
      }
    }

  }

  public final void pointerReleased(int pointerX, int pointerY) {
  }

  public final void keyPressed(int keyCode) {
    if(this.confirmExit) {
      // Confirming does not quit at once. It loads /last.png and shows the final page, where
      // either soft key exits.
      if(keyCode == GameController.leftSoftKey) {
        try {
          this.screenshot = Image.createImage("/last.png");
        } catch (IOException e) {
          e.printStackTrace();
        }

        this.confirmExit = false;
      } else if(keyCode == GameController.rightSoftKey) {
        this.confirmExit = false;
      }

    } else if(this.screenshot != null) {
      if(keyCode == GameController.leftSoftKey) {
        // Left asks the platform to open a web page and exits whether or not the request succeeds,
        // while right exits directly.
        try {
          midlet.platformRequest("http://wap.gamesite.example");
        } catch (Exception e) {
          e.printStackTrace();
        }

        GameController.exit();
      } else if(keyCode == GameController.rightSoftKey) {
        GameController.exit();
      }

    } else {
      int action = canvas.getGameAction(keyCode);
      // Selection wraps, so LEFT at 0 goes to 6 and RIGHT at 6 goes to 0.
      if(action == Canvas.LEFT) {
        if(--this.selected < 0) {
          this.selected = 6;
        }

      } else if(action == Canvas.RIGHT) {
        if(++this.selected > 6) {
          this.selected = 0;
        }

      } else if(action == Canvas.FIRE) {
        if(this.selected == 0) {
          // Clears any hero from an earlier game, then loads start map CG1.m at 180,233.
          StageScene.hero = null;
          LoadingScreen.getInstance().startMapLoad(this, "CG1.m", 180, 233);
          this.releaseImages();
        } else {
          if(this.selected == 1) {
            String mapName;
            // Without a saved map name, the same start map as a new game is loaded.
            if((mapName = GameController.context.getString("map")) == null) {
              LoadingScreen.getInstance().startMapLoad(this, "CG1.m", 180, 233);
              return;
            }

            StageScene.hero = new Hero(null);
            // heromsg holds at least 8 ints: level, experience, health, energy, bonus and speed,
            // then the start x and y handed to the map load.
            int[] heroData = GameController.context.getIntArray("heromsg");
            StageScene.hero.level = heroData[0];
            StageScene.hero.experience = heroData[1];
            StageScene.hero.health = heroData[2];
            StageScene.hero.energy = heroData[3];
            StageScene.hero.bonus = heroData[4];
            StageScene.hero.speed = heroData[5];
            int startX = heroData[6];
            int startY = heroData[7];

            int index;
            // Each zhuangbei slot holds 4 ints. The first two go to Equipment.create, then the
            // shared level and the amount. Equipment.baseValue ends with the last stored slot's
            // value.
            for(index = 0; index < StageScene.hero.equipment.length; ++index) {
              int[] equipData;
              if((equipData = GameController.context.getIntArray("zhuangbei" + index)) != null) {
                StageScene.hero.equipment[index] = Equipment.create(equipData[0], equipData[1]);
                Equipment.baseValue = equipData[2];
                StageScene.hero.equipment[index].value = equipData[3];
              } else {
                StageScene.hero.equipment[index] = null;
              }
            }

            String currentIndex;
            if((currentIndex = GameController.context.getString("curzb")) != null) {
              // curzb is a slot index. If that slot is empty, currentEquipment is null.
              StageScene.hero.currentEquipment = StageScene.hero.equipment[Integer.parseInt(currentIndex)];
            } else {
              StageScene.hero.currentEquipment = null;
            }

            // The item list is refilled from daoju, read as (id, count) pairs: {3,2,5,1} adds two
            // of item 3 and one of item 5.
            StageScene.hero.items.removeAllElements();
            int[] itemData;
            if((itemData = GameController.context.getIntArray("daoju")) != null) {
              for(index = 0; index < itemData.length; index += 2) {
                ItemData item = ItemData.copy(itemData[index], itemData[index + 1]);
                StageScene.hero.items.addElement(item);
              }
            }

            // okmaps must be present, because its length is read directly. Each name that
            // MapFlag.find resolves is marked done between the two loadData calls.
            String[] openMaps = GameController.context.getStringArray("okmaps");
            WorldMapScreen.loadData();

            for(index = 0; index < openMaps.length; ++index) {
              MapFlag flag;
              if((flag = MapFlag.find(openMaps[index])) != null) {
                flag.done = true;
              }
            }

            WorldMapScreen.loadData();

            String[] taskData;
            // The task list is not cleared first, so restored tasks are added after any already in
            // StageScene.tasks.
            if((taskData = GameController.context.getStringArray("task")) != null) {
              // Each task takes 4 strings: id, ended "1", completed "1", and comma-separated
              // values. Task.create must find every saved id.
              for(index = 0; index < taskData.length; index += 4) {
                Task task = Task.create(taskData[index]);
                task.ended = "1".equals(taskData[index + 1]);
                task.completed = "1".equals(taskData[index + 2]);
                task.info = Sprite.split(taskData[index + 3], ',');
                StageScene.tasks.addElement(task);
              }
            }

            String[] scriptVars;
            if((scriptVars = GameController.context.getStringArray("scriptv")) != null) {
              // scriptv holds alternating name and value strings. A repeated name keeps the last
              // value.
              for(index = 0; index < scriptVars.length; index += 2) {
                ScriptRunner.variables.put(scriptVars[index], scriptVars[index + 1]);
              }
            }

            // Loads the saved map at the saved hero position, then frees the menu images.
            LoadingScreen.getInstance().startMapLoad(this, mapName, startX, startY);
            this.releaseImages();
          } else if(this.selected == 2) {
            try {
              midlet.platformRequest("http://wap.gamesite.example");
            } catch (Exception e) {
              e.printStackTrace();
            }

            GameController.exit();
          } else if(this.selected == 3) {
            MusicMenu.getInstance().enter(this);
          } else if(this.selected == 4) {
            AboutScreen.getInstance().open(this, 1);
          } else if(this.selected == 5) {
            AboutScreen.getInstance().open(this, 0);
          } else if(this.selected == 6) {
            // Only sets the flag, and paint and keyPressed then show and handle the confirmation
            // page.
            this.confirmExit = true;
          }
        }
      }

    }
  }

  /**
   * Clears the final-page image and all menu images. The static ones are reloaded by the next menu
   * paint.
   */
  private void releaseImages() {
    this.screenshot = null;
    background = null;
    foreground = null;
    this.musicIcon = null;
  }
}
