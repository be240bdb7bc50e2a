package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

/**
 * "A" enemy unit – a melee attacker with idle / walk / attack / hurt / dying /
 * dead state machine.
 */
public final class EnemyUnitA {

    /** All active units of this type */
    public static Vector units = new Vector();

    // State constants (action indices in the sprite)
    private static int idleState;
    private static int walkState;
    private static int attackState;
    private static int hurtState;
    private static int dyingState;
    private static int deadState;

    /**
     * True means the action indices are still unset. They are static and taken from the first
     * sprite, so every unit's sprite needs the same action layout.
     */
    private static boolean initialized = true;

    public Sprite body;
    public Sprite avatar;
    public int level;
    public int attack;
    public int defense;

    private boolean targetOnLeft = false;
    private int idleCounter = 0;
    private int moveDx;
    private int moveDy;
    public String drop;
    public HealthBar health;
    private int[] hitBox = new int[4];

    public EnemyUnitA(Sprite sprite) {
        body = sprite;

        // Reset body boxes to a default size
        if (body.boxes != null) {
            for (int i = 0; i < body.boxes.length; i++) {
                if (body.boxes[i] != null) {
                    for (int j = 0; j < body.boxes[i].length; j++) {
                        // Boxes whose fifth value is 0 become a 26x8 box at (-13,-6). The box is
                        // symmetric about x, so the flipped copy gets the same numbers.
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

        avatar = Sprite.load("touxiang.an");
        avatar.setAction("yc", 0);
    }

    /**
     * Per-frame update.
     */
    public void update(Hero hero) {
        // The state is read once; a hit in this call switches it to hurt. Other actions set later
        // in this call steer the next call, not this one.
        int state = body.getAction();
        int moveX = 0;
        int moveY = 0;

        // Dead – remove after animation completes
        if (state == deadState) {
            if (body.isActionDone()) {
                // The unit leaves the map and the list before its drop and kill callbacks run. It
                // then returns at once.
                StageScene.map.getSprites().removeElement(body);
                units.removeElement(this);
                StageScene.spawnItem(drop, body);
                StageScene.onKill(body, level);
            }
            return;
        }

        // Dying – switch to the dead state when the animation ends
        if (state == dyingState) {
            if (body.isActionDone()) {
                body.setAction(deadState, 3);
            }
            return;
        }

        // Check if hero can hit me
        if (Sprite.abs(hero.sprite.y - body.y) < 20) {
            // Hero box 6 against body box 2 only shakes the screen.
            boolean hitApplied = false;

            // Hero's active hitbox vs me
            if (Sprite.collides(hero.sprite, 6, body, 2, null)) {
                hitApplied = true;
            }

            if (hitApplied) {
                StageScene.shakeCount = 8;
            }

            boolean wasHit = false;
            // Each hit sets hitPauseTicks to 3, and 3 still passes here, so units checked before
            // the value changes can take the same hit.
            if (StageScene.hero.hitPauseTicks == 0 || StageScene.hero.hitPauseTicks == 3) {
                // Check collision: hero hitbox vs me
                if (Sprite.collides(hero.sprite, 1, body, 2, hitBox)) {
                    body.setAction(hurtState, 3);
                    wasHit = true;

                    int heroValue = hero.sprite.getAction();
                    // Hero actions skill1Id to skill3Id shake the screen and push the unit 10 px
                    // away, with no push at equal x. Any other action gives the hero 5 energy.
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
                    // The thrown item can also hit the unit. The push still goes away from the
                    // hero.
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
                if (StageScene.hero.hitPoint == null) {
                    // Only the first hit point is kept: the centre of the overlap. For example,
                    // box {100, 50, 20, 10} gives {110, 55}.
                    StageScene.hero.hitPoint = new int[]{
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2
                    };
                }
                StageScene.hero.hitPauseTicks = 3;
                StageScene.hero.sprite.setFreeze(StageScene.hero.hitPauseTicks - 1);
                state = hurtState;

                int dmg = hero.calcDamage(defense);

                // Apply damage
                health.takeDamage(dmg);
            }
        }

        // State machine
        if (state == hurtState) {
            // After hurt, return to walking or die
            if (body.isActionDone()) {
                if (health.isDead()) {
                    body.setAction(dyingState, 1);
                } else {
                    body.setAction(walkState, 0);
                }
            }
        } else if (state == walkState || state == idleState) {
            // AI: idle / walk / attack
            boolean hasAttacked = false;

            // If within melee range of hero, attack or step aside
            if (Sprite.abs(hero.sprite.y - body.y) < 10) {
                moveDy = 0;
                // Within 10 px vertically and 60 horizontally, 80 of 100 rolls attack and the rest
                // step 4 px away. Either way the idle counter does not advance.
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

            // 加入敌人A单位的自由随机移动
            if (!hasAttacked) {
                // A new move is picked every 11th call. moveDx and moveDy persist between picks,
                // so the unit keeps its last direction.
                if (++idleCounter > 10) {
                    moveDy = 0;
                    moveDx = 0;
                    idleCounter = 0;
                    // Within 120 px on both axes, the unit always steps 4 px vertically toward the
                    // hero, and 60 of 100 rolls also step horizontally.
                    if (Sprite.abs(hero.sprite.y - body.y) < 120
                            && Sprite.abs(hero.sprite.x - body.x) < 120) {
                        // Move toward hero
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
                        // Random movement: walk or idle
                        body.setAction(walkState, 0);
                        // Rolls 0 to 7 pick one of eight directions. Any other roll idles with no
                        // movement.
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
            // The unit's own movement applies only from walk or idle. Hurt and attack move only by
            // the animation.
            moveY = moveDy;
            moveX = moveDx;
        }

        // Attack – deal damage when hitbox overlaps hero
        if (state == attackState) {
            if (Sprite.abs(hero.sprite.y - body.y) < 20) {
                if (Sprite.collides(hero.sprite, 2, body, 6, null)) {
                    StageScene.shakeCount = 8;
                }
                if (Sprite.collides(hero.sprite, 2, body, 1, hitBox)) {
                    // Damage is (attack*8 - defense*2) / 10 in integer division. For example,
                    // attack 5 and defense 10 give (40 - 20) / 10 = 2.
                    hero.hit(
                            ((attack << 3) - (hero.getDefense() << 1)) / 10,
                            hitBox[0] + hitBox[2] / 2,
                            hitBox[1] + hitBox[3] / 2);

                    // Turn the hero toward me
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

            // Return to walk when attack animation finishes
            if (body.isActionDone()) {
                body.setAction(walkState, 0);
            }
        }

        // Apply X movement
        int[] moveData = body.getMotion();
        moveX += moveData[0];
        moveY += moveData[1];
        body.x += moveX;
        // Each axis is undone on its own, so a unit can slide along a wall. A move is undone on
        // tile 0, on a blocked spot or within 30 px of a side edge.
        if (moveX != 0) {
            if (StageScene.map.checkArea(body, 0, null) == 0
                    || StageScene.isBlocked(body)
                    || body.x < 30
                    || body.x > StageScene.map.getWidth() - 30) {
                body.x -= moveX;
            }
        }

        // Apply Y movement
        body.y += moveY;
        if (moveY != 0) {
            if (StageScene.map.checkArea(body, 0, null) == 0
                    || StageScene.isBlocked(body)
                    || body.y < 0
                    || body.y > StageScene.map.getHeight()) {
                body.y -= moveY;
            }
        }

        // Face the hero
        if (state != dyingState && state != hurtState) {
            // Facing stays fixed while the unit is dying or hurt, judged by the state at the start
            // of the call.
            targetOnLeft = hero.sprite.x < body.x;
            body.flipped = !targetOnLeft;
        }
    }
}
