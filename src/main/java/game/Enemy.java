/*
 * Runs each enemy once per frame. The constructor resizes collision boxes and, for the first enemy
 * only, looks up the shared action ids. update then handles death cleanup, takes hits from the
 * hero or the thrown item, picks attack, retreat, chase or wander moves, damages the hero, and
 * moves with collision tests on each axis. Enemies reach the hero, the map, the shake counter and
 * the thrown item through StageScene's static fields. Damage taken goes through the HealthBar in
 * health, so that field must be set before update runs.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

public final class Enemy
{
    /**
     * Shared list of live enemies; update removes this enemy from it once the dead action has
     * finished.
     */
    public static Vector allEnemies = new Vector();
    private static int idleAnim;
    private static int walkAnim;
    private static int attackAnim;
    private static int hurtAnim;
    private static int dyingAnim;
    private static int deadAnim;
    /**
     * True until the first Enemy is built. The six action ids are static and come from that first
     * sprite, so every later enemy uses the same indices.
     */
    private static boolean initialized = true;
    public Sprite sprite;
    public Sprite avatar;
    public int level;
    public int attack;
    public int defense;
    public String drop;
    public HealthBar health;
    /**
     * Whether the hero was left of this enemy the last time facing was updated.
     */
    private boolean targetOnLeft = false;
    /**
     * Frames since the last wander or chase decision; reset to 0 each time one is made.
     */
    private int idleTicks = 0;
    /**
     * Stored walking velocity, kept between decisions so the enemy holds its heading for several
     * frames; update's locals of the same name shadow these.
     */
    private int velX;
    private int velY;
    /**
     * Scratch rectangle (x, y, width, height) passed to Sprite.collides; its center is used as the
     * hit position.
     */
    private int[] hitBox = new int[4];

    public Enemy(Sprite sprite)
    {
        this.sprite = sprite;
        // Every box of type 0 gets the same fixed size.
        if (this.sprite.boxes != null)
        {
            for (int i = 0; i < this.sprite.boxes.length; ++i)
            {
                if (this.sprite.boxes[i] != null)
                {
                    for (int j = 0; j < this.sprite.boxes[i].length; ++j)
                    {
                        if (this.sprite.boxes[i][j][4] == 0)
                        {
                            // The rectangle spans x -13..13 and y -6..2 around the sprite origin;
                            // baseBoxes gets the same values so both copies agree.
                            this.sprite.boxes[i][j][0] = -13;
                            this.sprite.boxes[i][j][1] = -6;
                            this.sprite.boxes[i][j][2] = 26;
                            this.sprite.boxes[i][j][3] = 8;

                            this.sprite.baseBoxes[i][j][0] = -13;
                            this.sprite.baseBoxes[i][j][1] = -6;
                            this.sprite.baseBoxes[i][j][2] = 26;
                            this.sprite.baseBoxes[i][j][3] = 8;
                        }
                    }
                }
            }
        }

        // The lookups use this enemy's sprite and happen once, because the flag is cleared right
        // away.
        if (initialized) 
        {
            initialized = false;
            attackAnim = this.sprite.findAction("gj");
            hurtAnim = this.sprite.findAction("bj");
            idleAnim = this.sprite.findAction("dj");
            walkAnim = this.sprite.findAction("zl");
            dyingAnim = this.sprite.findAction("sw");
            deadAnim = this.sprite.findAction("xs");
        }

        // Every enemy starts idle with second argument 0, the value walk and idle always use here.
        this.sprite.setAction(idleAnim, 0);
        // Each enemy loads its own portrait sprite and sets it to the szb action.
        this.avatar = Sprite.load("touxiang.an");
        this.avatar.setAction("szb", 0);
    }

    /**
     * Advances one frame against the given hero. The death states return early without moving.
     * Otherwise hit checks run first, then the logic for the current action, then movement from
     * velocity plus animation motion, then facing.
     */
    public final void update(Hero hero)
    {
        int currentAnim = this.sprite.getAction();

        // This frame's movement: 0 unless the action is walk or idle, plus the animation motion
        // added further down.
        int velX = 0;
        int velY = 0;

        if (currentAnim == deadAnim)
        {
            // Cleanup waits until the xs action finishes: the sprite leaves the map, the enemy
            // leaves allEnemies, its drop spawns at the sprite, and the kill is credited with this
            // level.
            if (this.sprite.isActionDone())
            {
                StageScene.map.getSprites().removeElement(this.sprite);

                allEnemies.removeElement(this);
                StageScene.spawnItem(this.drop, this.sprite);
                StageScene.onKill(this.sprite, this.level);
            }

            return;
        }
        else if (currentAnim == dyingAnim)
        {
            // Dying hands over to the dead action when done; in both states the enemy takes no
            // hits and neither moves nor turns.
            if (this.sprite.isActionDone())
            {
                this.sprite.setAction(deadAnim, 3);
            }

            return;
        }

        // Hits count only within 20 px of vertical distance, so sprites that overlap on screen at
        // different y values miss.
        if (Sprite.abs(hero.sprite.y - this.sprite.y) < 20)
        {
            // Hero box type 6 touching enemy box type 2 only shakes the screen and does no damage.
            if (Sprite.collides(hero.sprite, 6, this.sprite, 2, null))
            {
                StageScene.shakeCount = 8;
            }

            boolean hit = false;

            // A landed hit sets hitPauseTicks to 3, so other enemies handled in the same frame can
            // still be hit. Later frames see 2 or 1 and are skipped until it reaches 0.
            if (StageScene.hero.hitPauseTicks == 0 || StageScene.hero.hitPauseTicks == 3)
            {
                if (Sprite.collides(hero.sprite, 1, this.sprite, 2, hitBox))
                {
                    this.sprite.setAction(hurtAnim, 3);
                    hit = true;

                    // Skill actions knock the enemy 10 px away from the hero and shake the screen;
                    // plain attacks give the hero 5 energy instead. At equal x there is no
                    // knockback.
                    if (hero.sprite.getAction() == Hero.skill1Id || hero.sprite.getAction() == Hero.skill2Id || hero.sprite.getAction() == Hero.skill3Id)
                    {
                        StageScene.shakeCount = 8;

                        if (this.sprite.x > hero.sprite.x)
                        {
                            this.sprite.x += 10;
                        }
                        else if (this.sprite.x < hero.sprite.x)
                        {
                            this.sprite.x -= 10;
                        }
                    }
                    else
                    {
                        StageScene.hero.gainEnergy(5);
                    }
                }
                else if (StageScene.thrownItem != null)
                {
                    // Checked only when the hero's own attack box missed, so one enemy takes at
                    // most one hit per frame. Knockback is away from the hero, not the item.
                    if (Sprite.collides(StageScene.thrownItem.sprite, 1, this.sprite, 2, hitBox))
                    {
                        this.sprite.setAction(hurtAnim, 3);
                        hit = true;
                        StageScene.shakeCount = 8;

                        if (this.sprite.x > hero.sprite.x)
                        {
                            this.sprite.x += 10;
                        }
                        else if (this.sprite.x < hero.sprite.x)
                        {
                            this.sprite.x -= 10;
                        }

                        StageScene.hero.gainEnergy(5);
                    }
                }
            }

            if(hit)
            {
                long time = System.currentTimeMillis();

                // Set only if empty. Hero clears hitPoint whenever its action is on frame 0.
                if (StageScene.hero.hitPoint == null)
                {
                    StageScene.hero.hitPoint = new int[]{hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2};
                }

                // Also freezes the hero sprite for hitPauseTicks - 1 = 2 frames as hit-stop.
                StageScene.hero.hitPauseTicks = 3;
                StageScene.hero.sprite.setFreeze(StageScene.hero.hitPauseTicks - 1);
                // Treating the enemy as already hurt skips this frame's AI and attack checks and
                // goes to the hurt-end check below.
                currentAnim = hurtAnim;

                // Damage is (attack*8 - defense*2)/10, at least 1; e.g. hero attack 20 against
                // defense 15 gives (160-30)/10 = 13.
                int dmg = hero.calcDamage(this.defense);
                this.health.takeDamage(dmg);
            }
        }

        if (currentAnim == hurtAnim)
        {
            // When the hurt action ends, the enemy starts dying if its health bar reports dead, and
            // otherwise chases.
            if (this.sprite.isActionDone())
            {
                if (this.health.isDead())
                {
                    this.sprite.setAction(dyingAnim, 1);
                }
                else
                {
                    this.sprite.setAction(walkAnim, 0);
                }
            }
        }
        else if (currentAnim == walkAnim || currentAnim == idleAnim)
        {
            // Set when the enemy is close enough to attack or retreat, which skips the wander
            // timer this frame.
            boolean behaviorHandled = false;

            // Attack range needs the hero within 10 px vertically and 60 px horizontally; the
            // vertical velocity is zeroed as soon as they line up.
            if (Sprite.abs(hero.sprite.y - this.sprite.y) < 10)
            {
                this.velY = 0;

                if (Sprite.abs(hero.sprite.x - this.sprite.x) < 60)
                {
                    int rand = Sprite.random(0, 100);

                    // Rolls below 80 start an attack; any other roll steps away from the hero at 4
                    // px. The new action is acted on next frame, because currentAnim still holds
                    // walk or idle.
                    if (rand < 80)
                    {
                        this.sprite.setAction(attackAnim, 1);
                    }
                    else
                    {
                        if (this.sprite.x < hero.sprite.x)
                        {
                            this.velX = -4;
                        }
                        else
                        {
                            this.velX = 4;
                        }
                    }

                    behaviorHandled = true;
                }
            }

            if (!behaviorHandled)
            {
                ++this.idleTicks;

                // On every 11th frame without an attack chance, the velocity is cleared and a new
                // move is chosen; between decisions the enemy keeps its last heading.
                if (this.idleTicks > 10)
                {
                    this.velY = 0;
                    this.velX = 0;
                    this.idleTicks = 0;

                    // Within 120 px on both axes, the enemy closes in vertically and, on rolls
                    // below 60, horizontally too.
                    if (Sprite.abs(hero.sprite.y - this.sprite.y) < 120 && Sprite.abs(hero.sprite.x - this.sprite.x) < 120)
                    {
                        if (this.sprite.y < hero.sprite.y)
                        {
                            this.velY = 4;
                        }
                        else
                        {
                            this.velY = -4;
                        }

                        int i = Sprite.random(0, 100);

                        if (i < 60)
                        {
                            if (this.sprite.x < hero.sprite.x)
                            {
                                this.velX = 4;
                            }
                            else
                            {
                                this.velX = -4;
                            }
                        }

                        this.sprite.setAction(walkAnim, 0);
                    }
                    else
                    {
                        // Farther away it wanders: rolls 0 to 7 pick one of eight headings at 4
                        // px, and any other roll returns to idle with zero velocity.
                        this.sprite.setAction(walkAnim, 0);

                        int rand = Sprite.random(0, 20);

                        if (rand == 0)
                        {
                            this.velY = -4;
                        }
                        else if (rand == 1)
                        {
                            this.velY = 4;
                        }
                        else if (rand == 2)
                        {
                            this.velX = -4;
                        }
                        else if (rand == 3)
                        {
                            this.velX = 4;
                        }
                        else if (rand == 4)
                        {
                            this.velX = -4;
                            this.velY = -4;
                        }
                        else if (rand == 5)
                        {
                            this.velX = 4;
                            this.velY = -4;
                        }
                        else if (rand == 6)
                        {
                            this.velX = 4;
                            this.velY = 4;
                        }
                        else if (rand == 7)
                        {
                            this.velX = -4;
                            this.velY = 4;
                        }
                        else
                        {
                            this.sprite.setAction(idleAnim, 0);
                        }
                    }
                }
            }

            // Only the walk and idle actions use the stored velocity. Other actions move only by
            // the animation's own motion.
            velX = this.velX;
            velY = this.velY;
        }

        // An attack chosen this frame is not checked until the next one, since currentAnim was
        // read before the AI ran.
        if (currentAnim == attackAnim)
        {
            if (Sprite.abs(hero.sprite.y - this.sprite.y) < 20)
            {
                // As with the hero's hits, box 6 against box 2 only shakes the screen.
                if (Sprite.collides(hero.sprite, 2, this.sprite, 6, null))
                {
                    StageScene.shakeCount = 8;
                }

                if (Sprite.collides(hero.sprite, 2, this.sprite, 1, this.hitBox))
                {
                    // E.g. enemy attack 30 against hero defense 10 gives (240-20)/10 = 22, dealt
                    // at the center of the contact rectangle.
                    int dmg = (this.attack << 3) - (hero.getDefense() << 1);
                    dmg /= 10;

                    hero.hit(dmg, hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2);

                    // Turns the hero toward this enemy; for the hero, flipped means facing left,
                    // as moveLeft sets it.
                    if (this.sprite.x < hero.sprite.x)
                    {
                        if (!hero.sprite.flipped)
                        {
                            hero.sprite.flipped = true;
                        }
                    }
                    else if (this.sprite.x > hero.sprite.x)
                    {
                        if (hero.sprite.flipped)
                        {
                            hero.sprite.flipped = false;
                        }
                    }
                }
            }

            // The contact check runs on every frame of the attack; when the action ends, the enemy
            // goes back to walking with a shake.
            if (this.sprite.isActionDone())
            {
                this.sprite.setAction(walkAnim, 0);
                StageScene.shakeCount = 8;
            }
        }

        // Adds the animation's own per-frame offset, so actions other than walk and idle still
        // move by their motion.
        int[] boxOffset = this.sprite.getMotion();

        velX += boxOffset[0];
        velY += boxOffset[1];

        // X and Y are moved and tested separately, so being blocked on one axis still lets the
        // enemy slide along the other.
        this.sprite.x += velX;

        if (velX != 0)
        {
            int obstacle = StageScene.map.checkArea(this.sprite, 0, null);

            // The step is undone when checkArea returns 0, isBlocked reports a block, or x leaves
            // the band 30 px inside the map sides; e.g. on a 480 px map x must stay within
            // 30..450.
            if (obstacle == 0 || StageScene.isBlocked(this.sprite) || this.sprite.x < 30 || this.sprite.x > StageScene.map.getWidth() - 30)
            {
                this.sprite.x -= velX;
            }
        }

        this.sprite.y += velY;

        if (velY != 0)
        {
            int obstacle = StageScene.map.checkArea(this.sprite, 0, null);

            // Vertically only the map's top and bottom limit movement, with no margin.
            if (obstacle == 0 || StageScene.isBlocked(this.sprite) || this.sprite.y < 0 || this.sprite.y > StageScene.map.getHeight())
            {
                this.sprite.y -= velY;
            }
        }

        // Facing is frozen while hurt or dying, so knockback does not turn the enemy. flipped ends
        // up true when the hero is at or to the right of this enemy.
        if (currentAnim != dyingAnim && currentAnim != hurtAnim)
        {
            this.targetOnLeft = hero.sprite.x < this.sprite.x;

            this.sprite.flipped = !this.targetOnLeft;
        }
    }

}
