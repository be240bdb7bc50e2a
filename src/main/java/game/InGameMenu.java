/*
 * Singleton in-game menu with four rows. UP/DOWN or touch moves the selection, and FIRE or the
 * left soft key confirms it. Row 0 closes the menu, row 1 opens the music menu, row 2 the about
 * screen, and row 3 asks through a dialog whether to return to the main menu. The dialog's answer
 * comes back through menuResult, which checks pendingAction to tell which question was asked.
 * Assets are static and loaded once by loadAssets.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

// 游戏主界面菜单
public final class InGameMenu extends Screen {
    // 单例
    private static InGameMenu instance;

    // 主菜单UI精灵动画
    public static Sprite uiSprite;
    
    /**
     * Index 0 is the selection highlight; index 1 is a strip of four row labels stacked
     * vertically.
     */
    public static Image[] buttonImages;

    // 当前选中按钮索引
    private int selectedIndex;

    private String pendingAction;

    private String introText = "医人是我的本职，医国是我的天职。医术只能救人，而革命才能救中国。";

    // 单例获取实例
    public static InGameMenu getInstance() {
        if (instance == null) {
            instance = new InGameMenu();
        }
        return instance;
    }

    // 构造方法，加载主菜单资源
    private InGameMenu() {
        loadAssets();
    }
    /**
     * Does nothing once uiSprite is set, so repeated calls, including from every getInstance
     * construction path, load nothing new.
     */
    public static void loadAssets() {
        if (uiSprite == null) {
            uiSprite = Sprite.load("ui.an");
            uiSprite.setAction("xt", 0);
            if (buttonImages == null) {
                buttonImages = new Image[2];
                try {
                    buttonImages[0] = Image.createImage("/anniu.png");
                    buttonImages[1] = Image.createImage("/sys_wz.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Font introFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 进入菜单时初始化
    
	public void enter(Screen previous) {
        selectedIndex = 0;
		super.enter(previous);
    }
    
	public void paint(Graphics graph) {
        if (360 != Screen.canvas.getWidth()) {//非竖屏,提示用户竖屏进行游戏
			graph.setColor(0x000000);
			graph.setClip(0, 0, 640, 360);
			graph.fillRect(0, 0, 640, 360);
			graph.setColor(0xff0000);
			graph.drawString("请竖屏进行游戏", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
        // scrollOffset grows 3 px per frame and wraps once it reaches an estimated text width: the
        // wide-character width times the character count. If '国' were 12 px wide, the 32-character
        // text would wrap at 384.
        if (introFont.charWidth('国') * introText.length() <= scrollOffset) {
            scrollOffset = 0;
        }
        scrollOffset += 3;
        // 绘制背景
        Background.paint(graph);
		DrawUtil.drawTiled(graph, DrawUtil.blankImage, 0, 0, screenWidth, screenHeight);
        //主菜单背景
        uiSprite.paint(graph, -90, -203);
        // The sprite advances one frame per paint, so its animation speed follows the repaint
        // rate.
        uiSprite.nextFrame();
        // 绘制所有图片按钮项
        
        graph.setClip(0, 0, screenWidth, screenHeight);
        // The highlight sits on row selectedIndex, rows starting at y 230 and 33 px apart.
        graph.drawImage(buttonImages[0], screenWidth >> 1, 60 + selectedIndex * 33 + 170, Graphics.HCENTER | Graphics.TOP);
        for(int i = 0; i < 4; i++) {
            // The clip x is (screenWidth - label width) / 2, because - binds tighter than >>. Each
            // clip window is one quarter of the label strip, starting at y 235 + 33i.
            graph.setClip(screenWidth - buttonImages[1].getWidth() >> 1, 65 + i * 33 + 170, buttonImages[1].getWidth(), buttonImages[1].getHeight()/4);
            // The strip is shifted so that quarter i lands in its window: a strip top of 235 + (33
            // - q)·i plus i·q gives 235 + 33i. With q = 20 and i = 2, the strip top is 261 and its
            // third quarter starts at 301.
            graph.drawImage(buttonImages[1], screenWidth >> 1, 65 + (33 - buttonImages[1].getHeight()/4) * i + 170, Graphics.HCENTER | Graphics.TOP);
        }
        // 设置文字裁剪区域和字体
        graph.setClip(96, 380, 162, 17);
        graph.setFont(introFont);
        graph.setColor(0xffffff); // 文字颜色
        
    }
	
    private int scrollOffset;

    
    public void pointerPressed(int pointX, int pointY) {
		// The rectangles are tested in order and the first match wins where they overlap. For
		// example, (150, 493) lies in both the first and the fifth, and gives -1.
		if (pointX > 130 && pointX < 230 && pointY > 430 && pointY < 496) {
            keyPressed(-1);
        } else if (pointX > 130 && pointX < 230 && pointY > 570 && pointY < 636) {
			keyPressed(-2);
		} else if (pointX > 66 && pointX < 129 && pointY > 492 && pointY < 568) {
			keyPressed(-3);
		} else if(pointX>230&&pointX<298&&pointY>499&&pointY<565){
			keyPressed(-4);
		} else if (pointX > 128 && pointX < 233 && pointY > 491 && pointY < 541) {
			keyPressed(-5);
		} else if (pointX > 0 && pointX < 90 && pointY > 576 && pointY < 639) {
			keyPressed(GameController.leftSoftKey);
		} else if (pointX > 263 && pointX < 359 && pointY > 572 && pointY < 639) {
			keyPressed(GameController.rightSoftKey);
    }
    }
    
    // 按键事件处理
	public void keyPressed(int keyCode) {
        int action = Screen.canvas.getGameAction(keyCode);
        // UP and DOWN wrap around entries 0 to 3.
        if (action == Canvas.UP) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 3;
                return;
            }
		} else if (action == Canvas.DOWN) {
            selectedIndex++;
            if (selectedIndex > 3) {
                selectedIndex = 0;
            }
            return;
		} else if (action == Canvas.FIRE || keyCode == GameController.leftSoftKey) {
            if (selectedIndex == 0) {
                // 开始游戏
				startGame();
            } else if (selectedIndex == 1) {//音乐
				// 打开音乐菜单
                MusicMenu.getInstance().enter(this);
            } else if (selectedIndex == 2) {
				AboutScreen.getInstance().open(this, 1);
            } else if (selectedIndex == 3) {
                // Recorded so menuResult knows which dialog answered; choice 0 is the first
                // button.
                this.pendingAction = "exit";
                DialogManager.getInstance().show(this, "是否回主菜单", new String[] { "是", "否" });
            }
        }
    }
    
    
    public void startGame() {
        close();
    }

    public void menuResult(int choice) {
        // Makes this menu the current screen again after the dialog, then acts on the answer. With
        // pendingAction "exit", answer 0 starts the main-menu load and any other answer stays on
        // this menu.
        current = this;
        if ("sound".equals(this.pendingAction)) {
            if (choice == 0)
                SoundManager.play("/0.mid", -1);
            else
                SoundManager.stop();
            return;
        }
        if ("exit".equals(this.pendingAction)) {
            if (choice == 0) LoadingScreen.getInstance().startMainMenuLoad(this);
        }
    }
    
}
