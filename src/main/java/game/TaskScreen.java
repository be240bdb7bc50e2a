/*
 * A singleton screen that lists the unfinished tasks from StageScene.tasks in a cyclic MenuList.
 * The selected task's description appears below it in a DialogBox. Behind them it draws a tiled
 * background, three looping ui.an animations, a back image and a scrolling slogan strip. enter
 * builds the list and the first description. keyPressed rebuilds the description after each UP or
 * DOWN, and the right soft key or a tap on the back area closes the screen. The static animations
 * and images are filled once by loadAssets and then reused.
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

public final class TaskScreen extends Screen {
    private static TaskScreen instance;
    private MenuList taskList;
    private DialogBox infoBox;
    public static Sprite[] animations;
    public static Image[] images;
    private String slogan = "\u533B\u4EBA\u662F\u6211\u7684\u672C\u804C\uFF0C\u533B\u56FD\u662F\u6211\u7684\u5929\u804C\u3002\u533B\u672F\u53EA\u80FD\u6551\u4EBA\uFF0C\u800C\u9769\u547D\u624D\u80FD\u6551\u4E2D\u56FD\u3002";
    /**
     * Slogan offset in pixels, advanced by 3 each frame.
     */
    private int scrollX;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static TaskScreen getInstance() {
        if (instance == null) instance = new TaskScreen();
        return instance;
    }

    private TaskScreen() { loadAssets(); }

    /**
     * images is loaded only inside the animations-null branch, so it loads only together with the
     * animations.
     */
    public static void loadAssets() {
        if (animations == null) {
            animations = new Sprite[3];
            animations[0] = Sprite.load("ui.an");
            animations[0].setAction("rw", 0);
            animations[1] = Sprite.load("ui.an");
            animations[1].setAction("jts", 0);
            animations[2] = Sprite.load("ui.an");
            animations[2].setAction("jtx", 0);
            if (images == null) {
                images = new Image[2];
                try {
                    images[0] = Image.createImage("/Taskframe.png");
                    images[1] = Image.createImage("/back.png");
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * The list is rebuilt on every show from unfinished tasks. Each item's key is the task's index
     * in StageScene.tasks, so the selection maps back even when done tasks are skipped. For
     * example, if task 0 is done, the first item's key is "1".
     */
    public final void enter(Screen previous) {
        taskList = new MenuList(136, 180, 8, null);
        for (int i = 0; i < StageScene.tasks.size(); i++) {
            Task task = (Task) StageScene.tasks.elementAt(i);
            if (!task.ended) {
                taskList.addItem(String.valueOf(i), task.title);
            }
        }
        taskList.setCyclic(true);
        taskList.setColors(0xF2F047, 0xFF0000);
        // With no unfinished tasks, infoBox is not rebuilt here, and paint and keyPressed skip the
        // list and the box.
        if (taskList.getCount() > 0) {
            int idx = Integer.parseInt(taskList.getSelectedKey());
            Task task = (Task) StageScene.tasks.elementAt(idx);
            infoBox = new DialogBox(task.getDescription(), 136, 60, 4, null, false);
            infoBox.setTextColor(0xFFFFFF);
        }
        super.enter(previous);
    }

    public final void paint(Graphics g) {
        if (360 != Screen.canvas.getWidth()) {
            g.setColor(0);
            g.setClip(0, 0, 640, 360);
            g.fillRect(0, 0, 640, 360);
            g.setColor(0xFF0000);
            g.drawString("\u8BF7\u7AD6\u5C4F\u8FDB\u884C\u6E38\u620F", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // The slogan wraps after scrolling about its full width. That width is estimated as one
        // sample character's width times the string length.
        if (scrollX >= font.charWidth('\u56FD') * slogan.length()) {
            scrollX = 0;
        }
        scrollX += 3;

        DrawUtil.drawTiled(g, DrawUtil.blankImage, 0, 0, screenWidth, screenHeight);
        animations[0].paint(g, -90, -203);
        animations[0].nextFrame();
        // scrollX % 4 moves the two arrow animations by 0 to 3 px in opposite directions.
        animations[1].paint(g, -170, -60 + scrollX % 4 - 170);
        animations[1].nextFrame();
        animations[2].paint(g, -170, -140 - scrollX % 4 - 170);
        animations[2].nextFrame();

        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(images[1], screenWidth - 10, screenHeight - 8, Graphics.BOTTOM | Graphics.RIGHT);

        // Limits the slogan to a 162x17 strip.
        g.setClip(96, 380, 162, 17);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // On a 360-wide screen with scrollX 30, the text starts at x = 180 - 30 + 60 = 210.
        g.drawString(slogan, screenWidth / 2 - scrollX + 60, 381, 0);

        if (taskList.getCount() > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            // The frame image sits behind the selected item. With an image 20 px high and index 2,
            // y = 68 + 25*2 = 118.
            g.drawImage(images[0], screenWidth >> 1, 68 + (images[0].getHeight() + 5) * taskList.getSelectedIndex(), Graphics.HCENTER | Graphics.TOP);
            infoBox.update();
            taskList.draw(g, 50, 71);
            g.setClip(0, 152, screenWidth, 50);
            infoBox.draw(g, 50, 152);
        }
    }

    public final void pointerPressed(int x, int y) {
        // A tap in this bottom area acts as the right soft key.
        if (x > 263 && x < 359 && y > 572 && y < 639) {
            keyPressed(GameController.rightSoftKey);
            return;
        }
    }

    public final void keyPressed(int key) {
        int action = Screen.canvas.getGameAction(key);
        if (key == GameController.rightSoftKey) {
            close();
            return;
        }
        // Returns before getSelectedKey can be called on an empty list.
        if (taskList.getCount() < 1) return;
        if (StageScene.tasks.size() > 0) {
            if (action == Canvas.UP) {
                // The list is cyclic, so moving past either end wraps. The item key maps back to
                // the task's index in StageScene.tasks.
                taskList.moveUp();
                int idx = Integer.parseInt(taskList.getSelectedKey());
                System.out.println(idx);
                Task task = (Task) StageScene.tasks.elementAt(idx);
                infoBox = new DialogBox(task.getDescription(), 136, 60, 4, null, false);
                infoBox.setTextColor(0xFFFFFF);
            } else if (action == Canvas.DOWN) {
                taskList.moveDown();
                int idx = Integer.parseInt(taskList.getSelectedKey());
                Task task = (Task) StageScene.tasks.elementAt(idx);
                infoBox = new DialogBox(task.getDescription(), 136, 60, 4, null, false);
                infoBox.setTextColor(0xFFFFFF);
            }
        }
    }
}
