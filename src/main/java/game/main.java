/*
 * Starts the game as a MIDlet. An instance initializer loads the key image, and startApp sets the
 * soft key codes, a 360 x 640 screen size and a logo screen as the first scene, creating the
 * shared game context only when none exists. pauseApp and onHidden both pause the controller and
 * idle the hero; while paused stays true, sound is not paused again and the pause alert is not
 * shown again.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameContext;
import lhq.j2me.game.GameController;
import lhq.j2me.game.MIDlhq;
import lhq.j2me.game.Screen;

public class main extends MIDlhq {
	public main() {
		super();
	}
	public static Image keyImage = null;
	{
		// Loaded once, when the MIDlet is created; if the file cannot be read, the image stays
		// null.
		if(keyImage == null){
			try {
				keyImage = Image.createImage("/key.png");
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	//首次启动时创建游戏上下文
	public void startApp(){
		if(GameController.context == null){
			GameController.context = new GameContext("Revolution");
			GameController.leftSoftKey = -6;
			GameController.rightSoftKey = -7;
			Screen.width = 360;
			Screen.height = 640;
			GameController.currentScene = new LogoScreen();
			super.startApp();
		}else{
			GameController.leftSoftKey = -6;
			GameController.rightSoftKey = -7;
			Screen.width = 360;
			Screen.height = 640;
			GameController.currentScene = new LogoScreen();
			super.startApp();
		}
	}
	
	//触屏设备暂停后执行方法
	/* (non-Javadoc)
	 * @see lhq.j2me.game.MIDlhq#pauseApp()
	 */
	public static boolean paused=false;
	public void pauseApp() {
		super.pauseApp();
		if(!paused){
			paused = true;
			SoundManager.pause();
			// The alert is skipped when it is already the current screen; it is given the current
			// screen to return to.
			if(Screen.current != AlertScreen.getInstance()){
				AlertScreen.getInstance().show(Screen.current, "游戏暂停！\n触屏继续游戏。");
			}
		}
		GameController.pause();
		//游戏暂停之前判断英雄是否贴图
		if(StageScene.hero != null && StageScene.hero.sprite != null){
			// Runs on every call whenever a hero with a sprite exists, not only on the first
			// pause.
			StageScene.hero.idle();
		}
		System.out.println("pauseApp");
	}
	//画面隐藏时执行方法
	public final void onHidden() {
		if(!paused){
			paused = true;
			SoundManager.pause();
			if(Screen.current != AlertScreen.getInstance()){
				AlertScreen.getInstance().show(Screen.current, "游戏暂停！\n触屏继续游戏。");
			}
		}
		GameController.pause();
		
		//游戏暂停之前判断英雄是否贴图
		if(StageScene.hero != null && StageScene.hero.sprite != null){
			StageScene.hero.idle();
		}
		System.out.println("hideNotify");
	}
	
	
}
