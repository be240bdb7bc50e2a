/*
 * Singleton game-over screen. enter resets a frame counter, update advances it, and paint uses it
 * to move the failure image and to time a blinking exit hint. For the first 20 frames input is
 * ignored. After that, a FIRE action returns to the main menu through the loading screen, and a
 * tap is forwarded as key code -5.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;

// 游戏失败界面
public final class GameOverScreen extends Screen {
    private static GameOverScreen instance;

    private int timer; // 动画计时器

    public static GameOverScreen getInstance() {
        if (instance == null) {
            instance = new GameOverScreen();
        }
        return instance;
    }

    private static Image gameOverImage; // 失败界面图片
	private static String exitHint = "触屏退出";

    private GameOverScreen() {}

    
	public void enter(Screen prev) {
        timer = 0;
		super.enter(prev);	
    }
		


    // 游戏逻辑每帧更新
    
	public void update() {
        timer++;
        // 超过100后回到20，退出提示继续闪烁
        if (timer > 100) {
            timer = 20;
        }
    }
    
	public void pointerPressed(int pointX, int pointY) {
        if (pointX > 0 && pointX < 360 && pointY > 0 && pointY < 640) {
            keyPressed(-5);
        }
    }


    
	public void paint(Graphics graph) {
        // Any canvas width other than 360 is treated as landscape: only a 640×360 warning is
        // drawn.
        if (360 != Screen.canvas.getWidth()) {//非竖屏,提示用户竖屏进行游戏
			graph.setColor(0x000000);
			graph.setClip(0, 0, 640, 360);
			graph.fillRect(0, 0, 640, 360);
			graph.setColor(0xff0000);
			graph.drawString("请竖屏进行游戏", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
        // 绘制背景
        Background.paint(graph);
		// The translucent black tile darkens the background before the failure image is drawn.
		DrawUtil.drawTiled(graph, DrawUtil.blankImage, 0, 0, screenWidth, screenHeight);
          // 加载失败界面图片
          if (gameOverImage == null) {
              try {
                 // Kept in a static field. After a failed load it stays null and is tried again on
                 // the next paint.
                 gameOverImage = Image.createImage("/youxishibai.png");
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          // 绘制失败界面
          if (gameOverImage != null) {
              // Anchored by its bottom edge at y = timer, so the image slides down one pixel per
              // frame up to 100, then jumps back to 20 and slides again.
              graph.drawImage(gameOverImage, screenWidth/2, timer, Graphics.HCENTER|Graphics.BOTTOM);
        }
        // 绘制退出提示
        if (timer >= 20 && timer % 5 <= 3) {
			graph.setColor(0xFF0000);
			graph.drawString(exitHint, (screenWidth - graph.getFont().stringWidth(exitHint)) / 2,
			screenHeight  - graph.getFont().getHeight() - 2, 0);
        }
        
    }

    // 按键事件处理
    
	public void keyPressed(int keyCode) {
        int gameAction = Screen.canvas.getGameAction(keyCode);
        // FIRE is ignored during the first 20 ticks.
        if (timer >= 20 && gameAction == Canvas.FIRE) {
            MainMenuScreen.getInstance().selected = 1;
            LoadingScreen.getInstance().startMainMenuLoad(this);
            // 释放
            gameOverImage = null;
        }
    }
}
