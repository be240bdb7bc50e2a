/*
 * An enemy driven by a per-tick state machine over sprite actions looked up by name. In idle or
 * walk it wanders or chases the hero, and it attacks when close. A hit from the hero or the thrown
 * item puts it in hurt, and it then goes through dying and dead before removal. update is called
 * with the hero each tick: it tests hit boxes through Sprite.collides, applies damage through
 * health and hero.hit, and sets StageScene.shakeCount and the hero's hit pause. It then moves the
 * sprite and undoes any axis that ends up outside the walkable area or blocked. The action ids are
 * static and read from the first monster's sprite, so they match only sprites with that action
 * layout. health must be assigned before update first registers a hit.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

public final class Monster {
    /**
     * Live monsters; update removes this monster once its dead animation finishes.
     */
    public static Vector enemies = new Vector();
    /**
     * Stays true only until the first constructor reads the static action ids.
     */
    private static boolean initialized = true;
    private static int stateHurt, stateIdle, stateAttack, stateDying, stateDead;
    private static int stateWalk;
    public Sprite sprite;
    public Sprite avatar;
    public int level;
    public int attack;
    public int defense;
    private boolean targetOnLeft = false;
    /**
     * Counts walk and idle ticks between direction choices.
     */
    private int idleTicks = 0;
    /**
     * dirX and dirY are the monster's own step per tick in pixels, each -4, 0 or 4.
     */
    private int dirX;
    private int dirY;
    public String drop;
    public HealthBar health;
    /**
     * Filled by Sprite.collides with the overlap as x, y, width and height.
     */
    private int[] hitBox = new int[4];

    public Monster(Sprite sprite) {
        this.sprite = sprite;
        // Every box whose fifth entry is 0 is reset to the rectangle (-13, -6, 26, 8), in both
        // boxes and baseBoxes.
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; i++) {
                if (this.sprite.boxes[i] != null) {
                    for (int j = 0; j < this.sprite.boxes[i].length; j++) {
                        if (this.sprite.boxes[i][j][4] == 0) {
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
        if (initialized) {
            initialized = false;
            stateHurt = this.sprite.findAction("bj");
            stateIdle = this.sprite.findAction("dj");
            stateAttack = this.sprite.findAction("gj");
            stateDying = this.sprite.findAction("sw");
            stateDead = this.sprite.findAction("xs");
            stateWalk = this.sprite.findAction("zl");
        }
        // Each new monster starts in the idle action.
        this.sprite.setAction(stateIdle, 0);
        // Load avatar
        avatar = Sprite.load("touxiang.an");
        avatar.setAction("tou1", 0);
    }

    public final void update(Hero hero) {
        int currentState = sprite.getAction();
        int dx = 0;
        int dy = 0;

        if (currentState == stateDead) {
            // When the death animation ends, the monster is removed from the map sprites and the
            // enemy list before its drop and kill are handed out. Removal makes this branch run
            // only once.
            if (sprite.isActionDone()) {
                StageScene.map.getSprites().removeElement(sprite);
                enemies.removeElement(this);
                StageScene.spawnItem(drop, sprite);
                StageScene.onKill(sprite, level);
            }
            return;
        } else if (currentState == stateDying) {
            if (sprite.isActionDone()) {
                sprite.setAction(stateDead, 1);
            }
            return;
        } else {
            // Hit tests run only when the hero is within 19 px on y.
            if (Sprite.abs(hero.sprite.y - sprite.y) < 20) {
                boolean isColliding = false;
                // This overlap (hero box 6, monster box 2) only shakes the screen and deals no
                // damage.
                if (Sprite.collides(hero.sprite, 6, sprite, 2, null)) {
                    StageScene.shakeCount = 8;
                }
                // Hits register only when the hero's hitPauseTicks is 0 or 3. A hit sets it to 3,
                // so other monsters updated in the same tick can also register hits.
                if (StageScene.hero.hitPauseTicks == 0 || StageScene.hero.hitPauseTicks == 3) {
                    if (Sprite.collides(hero.sprite, 1, sprite, 2, hitBox)) {

                        sprite.setAction(stateHurt, 3);
                        isColliding = true;

                        // These hero actions knock the monster 10 px away from the hero. Any other
                        // hit gives the hero 5 energy instead.
                        if (hero.sprite.getAction() == Hero.skill1Id || hero.sprite.getAction() == Hero.skill2Id || hero.sprite.getAction() == Hero.skill3Id) {
                            StageScene.shakeCount = 8;
                            if (sprite.x > hero.sprite.x) {
                                sprite.x = sprite.x + 10;
                            } else if (sprite.x < hero.sprite.x) {
                                sprite.x = sprite.x - 10;
                            }
                        } else {
                            StageScene.hero.gainEnergy(5);
                        }
                    } else if (StageScene.thrownItem != null && Sprite.collides(StageScene.thrownItem.sprite, 1, sprite, 2, hitBox)) {
                        sprite.setAction(stateHurt, 3);
                        isColliding = true;
                        StageScene.shakeCount = 8;

                        // Knockback
                        if (sprite.x > hero.sprite.x) {
                            sprite.x = sprite.x + 10;
                        } else if (sprite.x < hero.sprite.x) {
                            sprite.x = sprite.x - 10;
                        }
                        StageScene.hero.gainEnergy(5);
                    }
                }

                if (isColliding) {
                    // The hit point is set only when none exists, to the centre of the overlap.
                    if (StageScene.hero.hitPoint == null) {
                        StageScene.hero.hitPoint = new int[]
                                    {hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2};
                    }

                    StageScene.hero.hitPauseTicks = 3;
                    // Freezes the hero sprite for hitPauseTicks - 1, which is 2.
                    StageScene.hero.sprite.setFreeze(StageScene.hero.hitPauseTicks - 1);
                    // setAction above changed the sprite but not this local, so this assignment
                    // makes the hurt branch below run in this same tick.
                    currentState = stateHurt;

                    int dmg = hero.calcDamage(this.defense);

                    health.takeDamage(dmg);
                }
            }

            // The hurt state is the stagger after a hit. Once it ends, a dead monster goes
            // through dying and then dead. Otherwise it resumes walking.
            if (currentState == stateHurt) {
                if (sprite.isActionDone()) {
                    if (health.isDead()) {
                        sprite.setAction(stateDying, 1);
                    } else {
                        sprite.setAction(stateWalk, 0);
                    }
                }
            } else if (currentState == stateWalk || currentState == stateIdle) {
                // The monster attacks when the hero is within 9 px on y and within 59 px on x.
                if (Sprite.abs(hero.sprite.y - sprite.y) < 10
                        && Sprite.abs(hero.sprite.x - sprite.x) < 60) {
                    dirY = 0;
                    sprite.setAction(stateAttack, 1);
                } else if (++idleTicks > 10) {
                    dirY = 0;
                    dirX = 0;
                    idleTicks = 0;

                    // Within 119 px on both axes, the monster steps 4 px toward the hero on each
                    // axis. When the y values are equal, dirY is -4.
                    if (Sprite.abs(hero.sprite.y - sprite.y) < 120
                            && Sprite.abs(hero.sprite.x - sprite.x) < 120) {
                        if (sprite.y < hero.sprite.y) {
                            dirY = 4;
                        } else {
                            dirY = -4;
                        }
                        if (sprite.x < hero.sprite.x) {
                            dirX = 4;
                        } else {
                            dirX = -4;
                        }

                        sprite.setAction(stateWalk, 0);
                    } else {
                        sprite.setAction(stateWalk, 0);
                        // Values 0 to 7 pick one of eight directions. Any other value idles with
                        // no step.
                        int r = Sprite.random(0, 20);
                        if (r == 0) {
                            dirY = -4;
                        } else if (r == 1) {
                            dirY = 4;
                        } else if (r == 2) {
                            dirX = -4;
                        } else if (r == 3) {
                            dirX = 4;
                        } else if (r == 4) {
                            dirX = -4;
                            dirY = -4;
                        } else if (r == 5) {
                            dirX = 4;
                            dirY = -4;
                        } else if (r == 6) {
                            dirX = 4;
                            dirY = 4;
                        } else if (r == 7) {
                            dirX = -4;
                            dirY = 4;
                        } else {
                            sprite.setAction(stateIdle, 0);
                        }
                    }
                }
                // Hurt and attack add no step of their own, only the sprite's motion offset.
                dx = dirX;
                dy = dirY;
            }
            if (currentState == stateAttack) {
                if (Sprite.abs(hero.sprite.y - sprite.y) < 20) {
                    if (Sprite.collides(hero.sprite, 2, sprite, 6, null)) {
                        StageScene.shakeCount = 8;
                    }

                    // This test runs on every tick of the attack action while the hero box 2 and
                    // monster box 1 overlap.
                    if (Sprite.collides(hero.sprite, 2, sprite, 1, hitBox)) {
                        // Damage is (attack*8 - defense*2)/10. For example, attack 20 and defense
                        // 10 give (160-20)/10 = 14. The result is negative when defense is more
                        // than four times attack, and it is passed on as is.
                        hero.hit(((this.attack << 3) - (hero.getDefense() << 1)) / 10,
                                hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2);

                        // Turns the hero toward the monster: flipped when the hero is to the right
                        // of it.
                        if (sprite.x < hero.sprite.x) {
                            // Enemy left, Hero right
                            if (!hero.sprite.flipped) {
                                hero.sprite.flipped = true;
                            }
                        } else if (sprite.x > hero.sprite.x) {
                            // Enemy right, Hero left
                            if (hero.sprite.flipped) {
                                hero.sprite.flipped = false;
                            }
                        }
                    }

                }

                // A finished attack always returns to walk.
                if (sprite.isActionDone()) {
                    sprite.setAction(stateWalk, 0);
                }
            }
        }
        // The x and y moves are applied and tested separately, so a blocked x step does not cancel
        // the y step.
        int[] offset = sprite.getMotion();
        dx += offset[0];
        dy += offset[1];
        sprite.x += dx;
        // x must stay within 30 px of each map edge; y must stay between 0 and the map height.
        if (dx != 0 && ((StageScene.map.checkArea(sprite, 0, null) == 0
                || StageScene.isBlocked(sprite) || sprite.x < 30 || sprite.x > StageScene.map.getWidth() - 30))) {
            sprite.x -= dx;
        }
        sprite.y += dy;
        if (dy != 0 && ((StageScene.map.checkArea(sprite, 0, null) == 0
                || StageScene.isBlocked(sprite) || sprite.y < 0 || sprite.y > StageScene.map.getHeight()))) {
            sprite.y -= dy;
        }
        // Hurt and dying keep their current facing. Every other state turns the sprite toward the
        // hero, flipped unless the hero is left of it.
        if (currentState == stateDying || currentState == stateHurt) {
            return;
        }
        targetOnLeft = hero.sprite.x < sprite.x;
        sprite.flipped = !targetOnLeft;
    }
}
