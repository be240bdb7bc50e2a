package lhq.j2me.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet base. The first start creates the canvas, enters GameController.currentScene
 * and starts the frame loop; a later start (a resume) shows the canvas again and resumes the loop.
 */
public abstract class MIDlhq extends MIDlet {

    public void startApp() {
        if (Screen.canvas == null) {
            Screen.midlet = this;
            GameController canvas = new GameController();
            Screen.canvas = canvas;
            Display.getDisplay(this).setCurrent(canvas);
            Screen.screenWidth = canvas.getWidth();
            Screen.screenHeight = canvas.getHeight();
            if (GameController.currentScene != null) {
                GameController.currentScene.enter(null);
            }
            new Thread(canvas).start();
        } else {
            if (Display.getDisplay(this).getCurrent() != Screen.canvas) {
                Display.getDisplay(this).setCurrent(Screen.canvas);
            }
            GameController.resume();
        }
    }

    public void pauseApp() {}

    public void onHidden() {}

    public void destroyApp(boolean unconditional) {
        GameController.endLoop();
    }
}
