/*
 * Drives one melee enemy per instance through a per-frame update that the caller runs with the
 * hero. The constructor reshapes the sprite's collision boxes and, for the first instance only,
 * resolves six action indices that every instance then shares through static fields. Each update
 * reads the current action once, handles removal after the dead animation, checks for hits from
 * the hero or the thrown item, runs the idle, walk and attack choice, damages the hero on attack
 * contact, then moves axis by axis with rollback and turns to face the hero. health must be set
 * before a hit lands, and drop and level are used at removal.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

/**
 * "B" enemy unit – same behaviour as EnemyUnitA with a different avatar.
 */
public final class EnemyUnitB {

    /**
     * Live instances of this class; update removes its own entry once the dead animation ends, so
     * the list can shrink during a pass over it.
     */
    public static Vector units = new Vector();

    /**
     * Looked up by name only in the first constructor call, so a later sprite gets the right
     * actions only if it has the same action names at the same indices.
     */
    private static int idleState;
    private static int walkState;
    private static int attackState;
    private static int hurtState;
    private static int dyingState;
    private static int deadState;

    /**
     * Starts true and is cleared by the first constructor, so the action lookup runs once per
     * class load.
     */
    private static boolean initialized = true;

    public Sprite body;
    public Sprite avatar;
    public int level;
    public int attack;
    public int defense;

    /**
     * Set from the hero's x at the end of update; body.flipped always takes its inverse.
     */
    private boolean targetOnLeft = false;
    /**
     * Counts walk or idle frames with no melee choice; on the 11th such frame the steps are chosen
     * again and it goes back to 0.
     */
    private int idleCounter = 0;
    /**
     * These steps are -4, 0 or 4 and persist across frames, so a chosen direction keeps being
     * applied each walk or idle frame until the next choice.
     */
    private int moveDx;
    private int moveDy;
    /**
     * Passed with the body to StageScene.spawnItem when the unit is removed.
     */
    public String drop;
    /**
     * Used by update without a null check, so it must be assigned before the first hit.
     */
    public HealthBar health;
    /**
     * Output buffer for Sprite.collides, read as x, y, width and height; its centre x + width / 2,
     * y + height / 2 is the hit point.
     */
    private int[] hitBox = new int[4];

    public EnemyUnitB(Sprite sprite) {
        body = sprite;

        // Each box whose fifth entry is 0 becomes a 26 x 8 rectangle at offset -13, -6 in both
        // boxes and baseBoxes, spanning x -13 to 13 and y -6 to 2; other boxes keep their size,
        // and each box needs at least five entries.
        if (body.boxes != null) {
            for (int i = 0; i < body.boxes.length; i++) {
                if (body.boxes[i] != null) {
                    for (int j = 0; j < body.boxes[i].length; j++) {
                        if (body.boxes[i][j][4] == 0) {
                            body.boxes[i][j][0] = -13;
                            body.boxes[i][j][1] = -6;
                            body.boxes[i][j][2] = 26;
                            body.boxes[i][j][3] = 8;
                            body.baseBoxes[i][j][0] = -13;
                            body.baseBoxes[i][j][1] = -6;
                            body.baseBoxes[i][j][2] = 26;
                            body.baseBoxes[i][j][3] = 8;
                        }
                    }
                }
            }
        }

        if (initialized) {
            initialized = false;
            attackState = body.findAction("gj");
            hurtState = body.findAction("bj");
            idleState = body.findAction("dj");
            walkState = body.findAction("zl");
            dyingState = body.findAction("sw");
            deadState = body.findAction("xs");
        }
        body.setAction(idleState, 0);

        // A new avatar is loaded per instance; only the action set on it differs from EnemyUnitA.
        avatar = Sprite.load("touxiang.an");
        avatar.setAction("tou4", 0);
    }

    public void update(Hero hero) {
        // Read once per call; a hit in this call switches it to hurt. Any other action set during
        // this call takes effect on the next call.
        int state = body.getAction();
        int moveX = 0;
        int moveY = 0;

        // The dead action plays to its end, then the unit leaves the map's sprite list and units,
        // spawns its drop at the body and reports the kill with level; nothing else runs in these
        // frames.
        if (state == deadState) {
            if (body.isActionDone()) {
                StageScene.map.getSprites().removeElement(body);
                units.removeElement(this);
                StageScene.spawnItem(drop, body);
                StageScene.onKill(body, level);
            }
            return;
        }

        // While dying, hits, AI and movement are all skipped; the dead action is only set here and
        // handled from the next call on.
        if (state == dyingState) {
            if (body.isActionDone()) {
                body.setAction(deadState, 3);
            }
            return;
        }

        // Hits are checked only when the vertical gap is under 20 px.
        if (Sprite.abs(hero.sprite.y - body.y) < 20) {
            boolean hitApplied = false;

            // Hero box 6 against body box 2 only shakes the screen; damage needs hero box 1 below.
            if (Sprite.collides(hero.sprite, 6, body, 2, null)) {
                hitApplied = true;
            }

            if (hitApplied) {
                StageScene.shakeCount = 8;
            }

            boolean wasHit = false;
            // A hit sets hitPauseTicks to 3, which still passes here, so units checked before the
            // value changes can be hit by the same swing.
            if (StageScene.hero.hitPauseTicks == 0 || StageScene.hero.hitPauseTicks == 3) {
                if (Sprite.collides(hero.sprite, 1, body, 2, hitBox)) {
                    body.setAction(hurtState, 3);
                    wasHit = true;

                    int heroValue = hero.sprite.getAction();
                    // Hero actions skill1Id to skill3Id push the unit 10 px away. Any other action
                    // gives the hero 5 energy instead.
                    if (heroValue == Hero.skill1Id || heroValue == Hero.skill2Id || heroValue == Hero.skill3Id) {
                        StageScene.shakeCount = 8;
                        if (body.x > hero.sprite.x) {
                            body.x += 10;
                        } else if (body.x < hero.sprite.x) {
                            body.x -= 10;
                        }
                    } else {
                        StageScene.hero.gainEnergy(5);
                    }
                } else if (StageScene.thrownItem != null
                        && Sprite.collides(StageScene.thrownItem.sprite, 1, body, 2, hitBox)) {
                    // A hit from the thrown item also gives the hero energy, and the push direction
                    // is still taken from the hero.
                    body.setAction(hurtState, 3);
                    wasHit = true;
                    StageScene.shakeCount = 8;
                    if (body.x > hero.sprite.x) {
                        body.x += 10;
                    } else if (body.x < hero.sprite.x) {
                        body.x -= 10;
                    }
                    StageScene.hero.gainEnergy(5);
                }
            }

            if (wasHit) {
                // Only the first unit hit while hitPoint is null sets it, so when one swing hits
                // several units the point stays at the first.
                if (StageScene.hero.hitPoint == null) {
                    StageScene.hero.hitPoint = new int[]{
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2
                    };
                }
                // Restarting hitPauseTicks at 3 freezes the hero sprite for 3 - 1 = 2 frames.
                StageScene.hero.hitPauseTicks = 3;
                StageScene.hero.sprite.setFreeze(StageScene.hero.hitPauseTicks - 1);
                // Forcing the local state to hurt sends the rest of this call into the hurt
                // branch, so a hit cancels this frame's AI step and attack damage.
                state = hurtState;

                // Death is not acted on here; health is only checked when the hurt animation ends.
                int dmg = hero.calcDamage(defense);

                health.takeDamage(dmg);
            }
        }

        // In hurt no AI step is applied, so only the sprite's own motion moves the unit; at the
        // animation's end health picks dying or walking.
        if (state == hurtState) {
            if (body.isActionDone()) {
                if (health.isDead()) {
                    body.setAction(dyingState, 1);
                } else {
                    body.setAction(walkState, 0);
                }
            }
        } else if (state == walkState || state == idleState) {
            boolean hasAttacked = false;

            // Within a vertical gap under 10 and a horizontal gap under 60, rolls under 80 start
            // an attack and the rest set a 4 px step away from the hero on x; either way the
            // wander timer is skipped. Example: roll 85 with the unit left of the hero gives
            // moveDx = -4.
            if (Sprite.abs(hero.sprite.y - body.y) < 10) {
                // Cleared whenever the rows are close, even if the hero is too far on x to attack,
                // which stops vertical drift once aligned.
                moveDy = 0;
                if (Sprite.abs(hero.sprite.x - body.x) < 60) {
                    int roll = Sprite.random(0, 100);
                    if (roll < 80) {
                        body.setAction(attackState, 1);
                    } else if (body.x < hero.sprite.x) {
                        moveDx = -4;
                    } else {
                        moveDx = 4;
                    }
                    hasAttacked = true;
                }
            }

            if (!hasAttacked) {
                // The counter runs 1 to 11 and the new choice happens when it reaches 11.
                if (++idleCounter > 10) {
                    moveDy = 0;
                    moveDx = 0;
                    idleCounter = 0;
                    // Within 120 px on both axes the unit closes in: always 4 px vertically toward
                    // the hero, upward at equal y, and for rolls under 60 also 4 px toward it on
                    // x.
                    if (Sprite.abs(hero.sprite.y - body.y) < 120
                            && Sprite.abs(hero.sprite.x - body.x) < 120) {
                        if (body.y < hero.sprite.y) {
                            moveDy = 4;
                        } else {
                            moveDy = -4;
                        }
                        int r2 = Sprite.random(0, 100);
                        if (r2 < 60) {
                            if (body.x < hero.sprite.x) {
                                moveDx = 4;
                            } else {
                                moveDx = -4;
                            }
                        }
                        body.setAction(walkState, 0);
                    } else {
                        body.setAction(walkState, 0);
                        // Values 0 to 7 pick one of eight 4 px directions; every other value
                        // leaves both steps at 0 and shows the idle action.
                        int dir = Sprite.random(0, 20);
                        if (dir == 0) {
                            moveDy = -4;
                        } else if (dir == 1) {
                            moveDy = 4;
                        } else if (dir == 2) {
                            moveDx = -4;
                        } else if (dir == 3) {
                            moveDx = 4;
                        } else if (dir == 4) {
                            moveDx = -4;
                            moveDy = -4;
                        } else if (dir == 5) {
                            moveDx = 4;
                            moveDy = -4;
                        } else if (dir == 6) {
                            moveDx = 4;
                            moveDy = 4;
                        } else if (dir == 7) {
                            moveDx = -4;
                            moveDy = 4;
                        } else {
                            body.setAction(idleState, 0);
                        }
                    }
                }
            }
            // The persisted steps apply on every walk or idle frame, not only on frames where they
            // are chosen.
            moveY = moveDy;
            moveX = moveDx;
        }

        if (state == attackState) {
            if (Sprite.abs(hero.sprite.y - body.y) < 20) {
                // No once-per-attack guard exists here, so hero.hit runs on every frame body box 1
                // overlaps hero box 2 while the attack plays. The damage can be negative: attack 1
                // and defense 10 give (8 - 20) / 10 = -1.
                if (Sprite.collides(hero.sprite, 2, body, 6, null)) {
                    StageScene.shakeCount = 8;
                }
                if (Sprite.collides(hero.sprite, 2, body, 1, hitBox)) {
                    // Integer damage: attack 5 and defense 10 give (40 - 20) / 10 = 2.
                    hero.hit(
                            ((attack << 3) - (hero.getDefense() << 1)) / 10,
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2);

                    // The hero is set flipped when the unit is to its left and unflipped when to
                    // its right; at equal x it is left as is.
                    if (body.x < hero.sprite.x) {
                        if (!hero.sprite.flipped) {
                            hero.sprite.flipped = true;
                        }
                    } else if (body.x > hero.sprite.x) {
                        if (hero.sprite.flipped) {
                            hero.sprite.flipped = false;
                        }
                    }
                }
            }

            // Back in walk, the old moveDx and moveDy stay in effect until the next choice.
            if (body.isActionDone()) {
                body.setAction(walkState, 0);
            }
        }

        // The sprite's own motion for this frame is added to the AI step; getMotion must return at
        // least two entries.
        int[] moveData = body.getMotion();
        moveX += moveData[0];
        moveY += moveData[1];
        // Each axis is tried and undone on its own, so a blocked x step does not cancel the y
        // step. An x step is reverted when checkArea returns 0, StageScene reports a block, or x
        // leaves 30 to width - 30; with width 480, x 448 + 4 = 452 > 450 is reverted.
        body.x += moveX;
        if (moveX != 0) {
            if (StageScene.map.checkArea(body, 0, null) == 0
                    || StageScene.isBlocked(body)
                    || body.x < 30
                    || body.x > StageScene.map.getWidth() - 30) {
                body.x -= moveX;
            }
        }

        // The y range is 0 to the map height, with no margin.
        body.y += moveY;
        if (moveY != 0) {
            if (StageScene.map.checkArea(body, 0, null) == 0
                    || StageScene.isBlocked(body)
                    || body.y < 0
                    || body.y > StageScene.map.getHeight()) {
                body.y -= moveY;
            }
        }

        // Facing stays fixed while hurt; otherwise flipped is true when the hero's x is at or
        // right of the unit's x.
        if (state != dyingState && state != hurtState) {
            targetOnLeft = hero.sprite.x < body.x;
            body.flipped = !targetOnLeft;
        }
    }
}
