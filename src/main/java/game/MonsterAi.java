/*
 * Drives one shooting enemy per instance on the stage. Each update call takes the hero, reads the
 * monster's current animation and from it decides whether the monster is removed, dies, takes a
 * hit, picks a move or shoots. State is shared through StageScene's static fields, the map's
 * sprite list and the static monsters list, and a monster removes itself from both lists once its
 * death animation ends. Animation ids are static and read from the first monster built, so every
 * monster sprite must have the same actions in the same order. Movement is the AI step plus the
 * animation's own motion, checked per axis against the map.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * Each update runs in order: death, dying, hit detection, hit recovery, movement choice, shooting,
 * bullet flight, then movement with collision.
 */
public final class MonsterAi {
    /**
     * Live monsters. An entry removes itself in update after its death animation has finished.
     */
    public static Vector monsters = new Vector();

    public Sprite sprite;
    public Sprite avatar;
    /**
     * Set at the end of each update that is not hurt or dying, so a shot fired in a tick uses the
     * facing from the previous tick.
     */
    private boolean targetOnLeft = false;
    /**
     * Counts ticks spent outside the hero's lane; a new move is chosen on every 11th tick.
     */
    private int aiTimer = 0;
    private static int idleAnimId;
    private static int walkAnimId;
    private static int shootAnimId;
    private static int hurtAnimId;
    private static int dyingAnimId;
    private static int deadAnimId;
    /**
     * Starts true, so the first constructor reads the ids and then clears the flag.
     */
    private static boolean animIdsLoaded = true;
    /**
     * At most one live bullet per monster; no new shot starts while it is set.
     */
    private Sprite bullet;
    /**
     * Kept between ticks, so a chosen direction repeats every tick until the next choice.
     */
    private int moveDx;
    private int moveDy;
    public HealthBar health;
    public int attack;
    public int defense;
    /**
     * Passed to Sprite.collides and read afterwards as x, y, width and height of the contact; its
     * centre gives the hit position.
     */
    private int[] hitRect = new int[4];
    public String drop;
    public int level;

    public MonsterAi(Sprite sprite) {
        this.sprite = sprite;
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; i++) {
                if (this.sprite.boxes[i] != null) {
                    for (int j = 0; j < this.sprite.boxes[i].length; j++) {
                        // Every box whose entry 4 is 0 is reset to the same 26×8 rectangle,
                        // spanning x -13 to 13 and y -6 to 2, in both the live and the base box
                        // arrays.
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
        if (animIdsLoaded) {
            animIdsLoaded = false;
            shootAnimId = this.sprite.findAction("gj");
            hurtAnimId = this.sprite.findAction("bj");
            idleAnimId = this.sprite.findAction("dj");
            walkAnimId = this.sprite.findAction("zl");
            dyingAnimId = this.sprite.findAction("sw");
            deadAnimId = this.sprite.findAction("xs");
        }
        this.sprite.setAction(idleAnimId, 0);
        this.avatar = Sprite.load("touxiang.an");
        this.avatar.setAction("tou3", 0);
    }

    public final void update(Hero hero) {
        boolean inAttackRange = false;
        int animId = this.sprite.getAction();
        int inputDx = 0;
        int inputDy = 0;
        if (animId == deadAnimId) {
            // Removal, item spawn and kill report happen once, when the death animation finishes;
            // until then nothing else runs.
            if (this.sprite.isActionDone()) {
                StageScene.map.getSprites().removeElement(this.bullet);
                StageScene.map.getSprites().removeElement(this.sprite);
                MonsterAi.monsters.removeElement(this);
                StageScene.spawnItem(this.drop, this.sprite);
                StageScene.onKill(this.sprite, this.level);
            }
            return;
        }
        if (animId == dyingAnimId) {
            if (this.sprite.isActionDone()) {
                // The dying animation always ends in the dead animation.
                this.sprite.setAction(deadAnimId, 3);
            }
            return;
        }
        // Contact is checked only when hero and monster are within 20 px vertically. The hero's
        // box 6 touching the monster's box 2 only shakes the screen.
        if (Sprite.abs(hero.sprite.y - this.sprite.y) < 20) {
            if (Sprite.collides(hero.sprite, 6, this.sprite, 2, null)) {
                StageScene.shakeCount = 8;
            }
            boolean isHit = false;
            // A hit lands when hitPauseTicks is 0 or 3. Since 3 is the value this method sets
            // after a hit, monsters updated later in the same tick can still be hit.
            if (StageScene.hero.hitPauseTicks == 0 || StageScene.hero.hitPauseTicks == 3) {
            if(Sprite.collides(hero.sprite, 1, this.sprite, 2, this.hitRect)) {
                    this.sprite.setAction(hurtAnimId, 3);
                    isHit = true;
                    // Hero actions other than the three skill actions give the hero 5 energy
                    // without knock-back; the skill actions shake the screen and push the monster
                    // 10 px away.
                    if (hero.sprite.getAction() != Hero.skill1Id && hero.sprite.getAction() != Hero.skill2Id && hero.sprite.getAction() != Hero.skill3Id) {
                    StageScene.hero.gainEnergy(5);
                } else {
                        StageScene.shakeCount = 8;
                        if (this.sprite.x > hero.sprite.x) {
                            this.sprite.x += 10;
                        } else if (this.sprite.x < hero.sprite.x) {
                            this.sprite.x -= 10;
                        }
                }
            } else if (StageScene.thrownItem != null) {
                    if (Sprite.collides(StageScene.thrownItem.sprite, 1, this.sprite, 2, this.hitRect)) {
                        this.sprite.setAction(hurtAnimId, 3);
                    isHit = true;
                    StageScene.shakeCount = 8;
                    if (this.sprite.x > hero.sprite.x) {
                        this.sprite.x += 10;
                    } else if (this.sprite.x < hero.sprite.x) {
                        this.sprite.x -= 10;
                    }
                        StageScene.hero.gainEnergy(5);
                    }
                }
            }
            if (isHit) {
                // While a hit point is pending, later contacts do not replace it.
                if (StageScene.hero.hitPoint == null) {
                    StageScene.hero.hitPoint = new int[] {this.hitRect[0] + (this.hitRect[2] / 2),
                            this.hitRect[1] + (this.hitRect[3] / 2)};
                }
                StageScene.hero.hitPauseTicks = 3;
                // Freezing the hero's sprite for 2 frames makes the hit pause. animId is switched
                // locally so the hurt branch below runs in this same tick.
                StageScene.hero.sprite.setFreeze(StageScene.hero.hitPauseTicks - 1);
                animId = hurtAnimId;
                        
                int damage = hero.calcDamage(this.defense);
                // takeDamage also makes this bar the one StageScene shows, as long as the monster
                // survives the hit.
                this.health.takeDamage(damage);
            }
        }

        // After the hit animation a dead bar leads to dying, otherwise back to walking.
        if (animId == hurtAnimId) {
            if (this.sprite.isActionDone()) {
                if (this.health.isDead()) {
                    this.sprite.setAction(dyingAnimId, 1);
                } else {
                    this.sprite.setAction(walkAnimId, 0);
                }
            }
        } else {
            if(animId == walkAnimId||animId == idleAnimId)
            {
                
            // Within 10 px vertically, vertical movement stops. With no bullet out and
            // random(0,100) below 80, the monster starts shooting; otherwise it steps 4 px toward
            // the hero.
            if(Sprite.abs(hero.sprite.y - this.sprite.y) < 10)
            {
                moveDy = 0;
                int rand = Sprite.random(0, 100);
                if(this.bullet == null && rand < 80){
                    this.sprite.setAction(shootAnimId, 1);
                }   
                else {
                    if(this.sprite.x < hero.sprite.x){
                        moveDx = 4;
                    }
                    else{
                        moveDx = -4;
                    }
                }
                inAttackRange = true;
            }
            if(!inAttackRange)
            {
                    // Outside the lane, the timer counts up. Once it passes 10, both steps are
                    // cleared and a new move is chosen. Within 120 px of the hero on both axes,
                    // the monster closes in vertically, and horizontally too when the roll is
                    // below 60. Farther away, a random(0,20) roll of 0 to 7 picks one of eight
                    // directions, and any other roll idles with no step.
                    ++this.aiTimer;
                    if(this.aiTimer>10)
                    {
                        aiTimer = 0;
                        moveDy = 0;
                        moveDx = 0;
                        if(Sprite.abs(hero.sprite.y - this.sprite.y) < 120&&Sprite.abs(hero.sprite.x - this.sprite.x) < 120)
                        {
                            if(this.sprite.y < hero.sprite.y){
                                moveDy = 4;
                            }
                            else{
                                moveDy = -4;
                            }
                            if(Sprite.random(0, 100)<60){//朝角色移动
                                if(this.sprite.x < hero.sprite.x){
                                    moveDx = 4;
                                }
                                else{
                                    moveDx = -4;
                                }
                            }
                            this.sprite.setAction(walkAnimId, 0);
                        }
                        else
                        {
                            this.sprite.setAction(walkAnimId, 0);

                            int rand = Sprite.random(0, 20);
                            if(rand == 0){
                                moveDy = -4;
                            } else
                            if(rand == 1){
                                moveDy = 4;
                            } else
                            if(rand == 2){
                                moveDx = -4;
                            } else
                            if(rand == 3){
                                moveDx = 4;
                            } else
                            if(rand == 4){
                                moveDx = -4;
                                moveDy = -4;
                            } else
                            if(rand == 5){
                                moveDx = 4;
                                moveDy = -4;
                            } else
                            if(rand == 6){
                                moveDx = 4;
                                moveDy = 4;
                            } else
                            if(rand == 7){
                                moveDx = -4;
                                moveDy = 4;
                            } else
                            {
                                this.sprite.setAction(idleAnimId, 0);
                            }
                        }
                    }
            }
                    // Copied for every animation except hurt, including shooting, so the last
                    // chosen step keeps applying between choices.
                    inputDy=moveDy;
                    inputDx=moveDx;
                                                                            }
                }

        // When the shooting animation finishes, a copy of the monster sprite with action "dg"
        // becomes the bullet. It is placed 20 px above the monster and 20 px toward the side it
        // faces, then added to the map's sprites.
        if (animId == shootAnimId && this.sprite.isActionDone()) {
            this.bullet = this.sprite.copy();
            this.bullet.setAction("dg", 0);
            this.bullet.y = this.sprite.y - 20;
            if (this.targetOnLeft) {
                this.bullet.x = this.sprite.x - 20;
                this.bullet.flipped = false;
            } else {
                this.bullet.x = this.sprite.x + 20;
                this.bullet.flipped = true;
            }
            StageScene.map.getSprites().addElement(this.bullet);
            this.sprite.setAction(walkAnimId, 0);
        }
        // flipped true moves right, false moves left, 10 px per tick.
        if (this.bullet != null) {
            if (this.bullet.flipped) {
                this.bullet.x += 10;
            } else {
                this.bullet.x -= 10;
            }
            // The bullet is removed on the first of three events: its animation ends, it hits the
            // hero's box 2 while hero and monster are within 10 px vertically, or its x leaves the
            // current view.
            if (this.bullet.isActionDone()) {
                StageScene.map.getSprites().removeElement(this.bullet);
                this.bullet = null;
            } else if (Sprite.abs(hero.sprite.y - this.sprite.y) < 10 && Sprite.collides(hero.sprite, 2, this.bullet, 1, this.hitRect)) {
                    StageScene.map.getSprites().removeElement(this.bullet);
                    this.bullet = null;
                    // Damage is (8 × attack − 2 × defense) / 10, e.g. attack 5 and defense 10 give
                    // 2.
                    hero.hit(((this.attack << 3) - (hero.getDefense() << 1)) / 10, this.hitRect[0] + (this.hitRect[2]/ 2), this.hitRect[1] + (this.hitRect[3] / 2));
            } else if ((this.bullet.x < StageScene.map.viewX) || (this.bullet.x > StageScene.map.viewX + Screen.screenWidth)) {
                    StageScene.map.getSprites().removeElement(this.bullet);
                    this.bullet = null;
            }
        }

        // getMotion gives the current animation frame's own displacement, which is added to the AI
        // step.
        int[] xy = this.sprite.getMotion();
        int dx = inputDx + xy[0];
        int dy = inputDy + xy[1];
		// Each axis is moved and checked alone, so blocked motion on one axis still allows sliding
		// on the other. A step is undone when checkArea returns 0, isBlocked is true, or x leaves
		// the 30 px margin.
		this.sprite.x += dx;
		if (dx != 0 && (StageScene.map.checkArea(this.sprite, 0, null) == 0 || StageScene.isBlocked(sprite) || sprite.x < 30 || sprite.x > StageScene.map.getWidth() - 30)) {
            this.sprite.x -= dx;
        }

		this.sprite.y += dy;
		if (dy != 0 && (StageScene.map.checkArea(this.sprite, 0, null) == 0 || StageScene.isBlocked(sprite) || sprite.y < 0 || sprite.y > StageScene.map.getHeight())) {
            this.sprite.y -= dy;
        }

        // Facing is frozen during hurt and dying so knock-back does not turn the monster.
        if (animId == dyingAnimId || animId == hurtAnimId) {
            return;
        }

        // targetOnLeft is true when the hero is to the left; flipped is its opposite.
        this.targetOnLeft = hero.sprite.x < this.sprite.x;
        this.sprite.flipped = !this.targetOnLeft;
    }
}
