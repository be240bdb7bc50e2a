/*
 * Moves the thrown item's sprite sideways by 30 px per step toward a fixed x limit and reports
 * when it arrives.
 */
package game;

import lhq.j2me.game.Sprite;

public final class Mover
{
    public Sprite sprite;
    private int limit;
    private int speed = 30;

    public Mover(int startX, int startY, int limit)
    {
        this.sprite = Sprite.load("zj01.an");
        this.sprite.setAction("qx", 0);
        this.sprite.x = startX;
        this.sprite.y = startY;
        this.limit = limit;
    }

    public final boolean step()
    {
        // The limit's side gives the direction, so the hero turning does not change it.
        if (this.limit < this.sprite.x)
        {
            this.sprite.x -= this.speed;

            // On arrival, x is clamped to the limit; e.g. from 0 toward 145 it goes 30, 60, 90,
            // 120, then 145 and returns false.
            if (this.sprite.x <= this.limit)
            {
                this.sprite.x = this.limit;
                return false;
            }
        }
        else
        {
            this.sprite.x += this.speed;

            if (this.sprite.x >= this.limit)
            {
                this.sprite.x = this.limit;
                return false;
            }
        }

        return true;
    }
}
