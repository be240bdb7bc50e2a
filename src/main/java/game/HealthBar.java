/*
 * Tracks one enemy's health and draws its bar at the top right of the screen. takeDamage lowers
 * health, recomputes the fill width and, if the enemy survives, makes this the bar StageScene
 * shows. draw paints the avatar, the frame image and a clipped slice of the fill image.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class HealthBar {
    public int maxHealth;

    public int health;
    public long lastHitTime;
    private static Image[] barImages;

    public HealthBar(int maxHealth, Sprite avatar) {
        this.avatar = avatar;
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public final void takeDamage(int amount) {
        if (this.health <= 0) {
            return;
        }
        this.health -= amount;
        // The fill scales to 45 px: health 60 of 100 gives 27 px.
        this.barWidth = (45 * this.health) / this.maxHealth;
        this.lastHitTime = System.currentTimeMillis();
        if (this.health > 0) {
            // Only a surviving target becomes StageScene.enemyBar.
            StageScene.enemyBar = this;
        }
    }

    public final boolean isDead() {
        return this.health <= 0;
    }

    private Sprite avatar;
    private int barWidth;

    public final void draw(Graphics g, int startX, int y) {
        if (this.avatar != null) {
            this.avatar.x = startX;
            this.avatar.y = 10;
            this.avatar.paint(g, 0, 0);
        }
        // The two bar images, frame and fill, are shared by every bar and loaded once, on the
        // first draw.
        if (barImages == null) {
            barImages = new Image[2];
            try {
                for (int i = 0; i < barImages.length; i++) {
                    barImages[i] = Image.createImage("/enemyHP" + i + ".png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        g.setClip(0, -80, Screen.screenWidth, Screen.screenHeight);
        g.drawImage(barImages[0], Screen.screenWidth - 80, 21, Graphics.TOP | Graphics.RIGHT);
        // The fill image is right-aligned at screenWidth - 80, so its left edge is that point
        // minus its width. Clipping barWidth pixels from that edge shows a fill that grows from
        // the left.
        g.setClip(Screen.screenWidth - 80 - barImages[1].getWidth(), 21, this.barWidth, barImages[1].getHeight());
        g.drawImage(barImages[1], Screen.screenWidth - 80, 21, Graphics.TOP | Graphics.RIGHT);
    }
}
