/*
 * Holds the player's stats, inventory and equipment, and steps the player sprite once per frame.
 * bindSprite attaches a sprite, resolves the static action ids, loads the level stat table once
 * and fills the maxima. update then counts down hit-pause, applies freezes, spawns and steps the
 * thrown item, reads the direction keys, ends finished attacks, moves with collision and runs map
 * exit scripts. attack, dash and the move methods switch actions. hit, gainEnergy, calcDamage and
 * getDefense are the combat methods Enemy calls, and levelUp applies growth.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.ScriptRunner;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

public final class Hero
{
    /**
     * Action ids set in bindSprite; they are static, so the most recently bound sprite defines
     * them for every Hero.
     */
    private static int walkAnim;
    private static int dashAnim;
    private static int idleAnim;
    private static int hurtAnim;
    private static int attack1Anim;
    private static int attack2Anim;
    private static int attack3Anim;
    private static int attack4Anim;
    private static int dashAttackAnim;
    private static int deathAnim;
    /**
     * Public so Enemy can tell skill hits, which knock back, from plain attacks.
     */
    public static int skill1Id;
    public static int skill2Id;
    public static int skill3Id;
    public static int skill4Id;
    public Sprite sprite;
    /**
     * -1 means unset: bindSprite fills health and energy from the level maxima only while
     * negative, so binding a new sprite keeps current values.
     */
    public int health = -1;
    public int energy = -1;
    public int maxHealth;
    public int maxEnergy;
    public int level = 1;
    public int experience;
    private int attack;
    private int defense;
    /**
     * Raised by 2 for each level gained in levelUp.
     */
    public int bonus = 0;
    public int speed = 100;
    public Vector items;
    public Equipment[] equipment;
    public Equipment currentEquipment;
    /**
     * Loaded from /hero.xml once for all heroes. It maps "level1", "level2" and so on to
     * comma-split fields: max health, max energy, attack, defense and a fifth field.
     */
    private static Hashtable levelTable;
    public boolean casting;
    /**
     * Frames left before another type-7 frame box can start a map freeze.
     */
    private int cooldown;
    /**
     * Hit-pause counter shared with Enemy; set to 3 on a landed hit and counted down at the start
     * of update.
     */
    public int hitPauseTicks;
    /**
     * Position {x, y} of the latest landed hit; Enemy fills it only when null, and hit clears it.
     */
    public int[] hitPoint;
    /**
     * Key hold times from the canvas, refreshed only while the hero is idle, walking or dashing.
     */
    private long leftHeldTime;
    private long rightHeldTime;
    private long upHeldTime;
    private long downHeldTime;

    public Hero(Sprite sprite)
    {
        this.items = new Vector();
        this.equipment = new Equipment[2];
        this.casting = false;
        this.cooldown = 0;
        this.hitPauseTicks = 0;

        // With a null sprite, setup is deferred, and bindSprite must run before update or any stat
        // is used.
        if (sprite != null)
        {
            this.bindSprite(sprite);
        }
    }

    public final void bindSprite(Sprite sprite)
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
                            // The same 26x8 rectangle (x -13..13, y -6..2) the enemies use,
                            // written to both boxes and baseBoxes.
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

        walkAnim = this.sprite.findAction("zl");
        dashAnim = this.sprite.findAction("pd");
        idleAnim = this.sprite.findAction("dj");
        hurtAnim = this.sprite.findAction("bj");
        attack1Anim = this.sprite.findAction("gj1");
        attack2Anim = this.sprite.findAction("gj2");
        attack3Anim = this.sprite.findAction("gj3");
        attack4Anim = this.sprite.findAction("gj4");
        dashAttackAnim = this.sprite.findAction("pagj");
        deathAnim = this.sprite.findAction("xs");
        skill1Id = this.sprite.findAction("jn01");
        skill2Id = this.sprite.findAction("jn02");
        skill3Id = this.sprite.findAction("jn03");
        skill4Id = this.sprite.findAction("jn4");

        try
        {
            // Rows are read as level1, level2 and so on until the first missing one, so a gap ends
            // the table.
            if (levelTable == null)
            {
                levelTable = new Hashtable();

                XmlReader xml = new XmlReader("/hero.xml");
                int i = 1;

                while (xml.nextElement("level" + i))
                {
                    String value = xml.getAttribute("value");
                    String[] values = Sprite.split(value, ',');
                    levelTable.put("level" + i, values);
                    ++i;
                }
            }

            // A level with no row yields null here; the resulting exception is caught below.
            String[] stats = (String[]) levelTable.get("level" + this.level);

            this.maxHealth = Integer.parseInt(stats[0]);
            this.maxEnergy = Integer.parseInt(stats[1]);
            this.attack = Integer.parseInt(stats[2]);
            this.defense = Integer.parseInt(stats[3]);
            Integer.parseInt(stats[4]);

            if (this.health < 0)
            {
                this.health = this.maxHealth;
            }

            if (this.energy < 0)
            {
                this.energy = this.maxEnergy;
            }
        }
        catch (Exception exception)
        {
            // Any failure is printed and swallowed; fields assigned before it keep their new
            // values, and the rest keep their old ones.
            exception.printStackTrace();
        }
    }

    public final int getDefense()
    {
        return this.defense;
    }

    /**
     * Damage dealt to an enemy with the given defense: (attack*8 - defense*2)/10 with truncating
     * division, raised to at least 1. E.g. attack 2 against defense 10 gives (16-20)/10 = 0, then
     * 1.
     */
    public final int calcDamage(int enemyDefense)
    {
        int damage = (this.attack << 3) - (enemyDefense << 1);
        damage /= 10;

        if (damage < 1)
        {
            damage = 1;
        }

        return damage;
    }

    public final void spendEnergy(int amount)
    {
        // When Sprite.random returns 10 or less, the cost is skipped. Energy never drops below
        // 0.
        if (Sprite.random(0, 100) <= 10)
        {
            return;
        }

        this.energy -= amount;
        if (this.energy < 0)
        {
            this.energy = 0;
        }
    }

    /**
     * Adds energy, clamped at maxEnergy.
     */
    public final void gainEnergy(int amount)
    {
        this.energy += amount;

        if (this.energy > this.maxEnergy)
        {
            this.energy = this.maxEnergy;
        }
    }

    /**
     * Levels up at most once per call and needs experience >= level*130 (390 at level 3) with
     * level below 20. Experience resets to 0, so any excess is lost. New maxima come from
     * levelTable, which bindSprite must have loaded, and current health and energy are not
     * refilled.
     */
    public final boolean levelUp()
    {
        if (this.level >= 20)
        {
            return false;
        }

        if (this.experience >= this.level * 130)
        {
            this.experience = 0;
            ++this.level;
            this.bonus += 2;

            String[] stats = (String[]) levelTable.get("level" + this.level);

            this.maxHealth = Integer.parseInt(stats[0]);
            this.maxEnergy = Integer.parseInt(stats[1]);
            this.attack = Integer.parseInt(stats[2]);
            this.defense = Integer.parseInt(stats[3]);
            Integer.parseInt(stats[4]);
            return true;
        }

        return false;
    }

    /**
     * Per-frame step in a fixed order: hit-pause countdown, freeze check, map-freeze cooldown, hit
     * point reset, action logic, then movement.
     */
    public final void update()
    {
        // Counted down even while frozen, so hit-pause ends after its frames regardless of
        // freezes.
        if (this.hitPauseTicks > 0)
        {
            --this.hitPauseTicks;
        }

        boolean cannotMove = true;

        // While the map or the hero sprite is frozen, nothing below runs, including the thrown
        // item and key reading.
        if (StageScene.map.getFreeze() <= 0 && this.sprite.getFreeze() <= 0)
        {
            cannotMove = false;
        }

        if (cannotMove) return;

        if (this.cooldown == 0)
        {
            // A frame box of type 7 freezes the map for cooldown - 2 = 5 and blocks another freeze
            // for 7 unfrozen frames.
            int[][] hitBoxes = this.sprite.getFrameBoxes();

            if (hitBoxes != null)
            {
                for (int i = 0; i < hitBoxes.length; ++i)
                {
                    if (hitBoxes[i] != null && hitBoxes[i][4] == 7)
                    {
                        this.cooldown = 7;
                        StageScene.map.setFreeze(this.cooldown - 2);
                        break;
                    }
                }
            }
        }
        else
        {
            --this.cooldown;
        }

        if (this.sprite.getFrame() == 0)
        {
            this.hitPoint = null;
        }

        int currentAnim = this.sprite.getAction();

        int velX = 0;
        int velY = 0;

        if (currentAnim == deathAnim)
        {
            if (this.sprite.isActionDone())
            {
                // When the death action finishes, the sprite switches to action 0, so this early
                // return stops applying.
                this.sprite.setAction(0, 0);
            }

            return;
        }

        // A finished skill4Id action spawns a Mover 5 px ahead and 30 px up, which travels 150 px
        // in the facing direction.
        if (currentAnim == skill4Id && this.sprite.isActionDone())
        {
            if (this.sprite.flipped)
            {
                StageScene.thrownItem = new Mover(this.sprite.x - 5, this.sprite.y - 30, this.sprite.x - 150);
            }
            else
            {
                StageScene.thrownItem = new Mover(this.sprite.x + 5, this.sprite.y - 30, this.sprite.x + 150);
            }

            // The new item's sprite is added to the map and given the hero's facing.
            StageScene.map.addSprite(StageScene.thrownItem.sprite);
            StageScene.thrownItem.sprite.flipped = this.sprite.flipped;
        }

        // The item advances one step per unfrozen frame and leaves the map once step reports that
        // it reached its limit.
        if (StageScene.thrownItem != null)
        {
            if (!StageScene.thrownItem.step())
            {
                StageScene.map.removeSprite(StageScene.thrownItem.sprite);
                StageScene.thrownItem = null;
            }
        }

        if (currentAnim == idleAnim || currentAnim == walkAnim || currentAnim == dashAnim)
        {
            // When both sides are held, the one held longer wins.
            this.leftHeldTime = Screen.canvas.getKeyHoldTime(Screen.canvas.getKeyCode(Canvas.LEFT));
            this.rightHeldTime = Screen.canvas.getKeyHoldTime(Screen.canvas.getKeyCode(Canvas.RIGHT));
            this.upHeldTime = Screen.canvas.getKeyHoldTime(Screen.canvas.getKeyCode(Canvas.UP));
            this.downHeldTime = Screen.canvas.getKeyHoldTime(Screen.canvas.getKeyCode(Canvas.DOWN));

            // A touch flag or a longer hold turns the hero and, from idle, starts walking. Walking
            // moves 4 px per frame and dashing 12.
            if (StageScene.leftPressed || (this.leftHeldTime > 0L && this.leftHeldTime > this.rightHeldTime))
            {
                this.sprite.flipped = true;

                if (currentAnim == idleAnim)
                {
                    moveLeft();
                }

                if (currentAnim == dashAnim)
                {
                    velX = -12;
                }
                else
                {
                    velX = -4;
                }
            }

            if (StageScene.rightPressed || (this.rightHeldTime > 0L && this.rightHeldTime > this.leftHeldTime))
            {
                this.sprite.flipped = false;

                if (currentAnim == idleAnim)
                {
                    moveRight();
                }

                if (currentAnim == dashAnim)
                {
                    velX = 12;
                }
                else
                {
                    velX = 4;
                }
            }

            // Vertical input has no tie-break: with both held, down runs last and wins. Speeds are
            // 6 px walking and 8 px dashing.
            if (StageScene.upPressed || this.upHeldTime > 0L)
            {
                if (currentAnim == idleAnim)
                {
                    moveUp();
                }

                if (currentAnim == dashAnim)
                {
                    velY = -8;
                }
                else
                {
                    velY = -6;
                }
            }

            if (StageScene.downPressed || this.downHeldTime > 0L)
            {
                if (currentAnim == idleAnim)
                {
                    moveDown();
                }

                if (currentAnim == dashAnim)
                {
                    velY = 8;
                }
                else
                {
                    velY = 6;
                }
            }

            // With no key held and no button, the hero returns to idle; the on-screen direction
            // flags are not checked here.
            if (this.downHeldTime == 0L && this.upHeldTime == 0L && this.rightHeldTime == 0L && this.leftHeldTime == 0L && !StageScene.buttonPressed)
            {
                idle();
            }
        }

        // Finished attacks return to idle unless buttonPressed is set.
        if (currentAnim == attack2Anim)
        {
            if (this.sprite.isActionDone())
            {
                if (!StageScene.buttonPressed)
                {
                    idle();
                }
            }
        }
        else if (currentAnim == attack3Anim)
        {
            if (this.sprite.getFrame() == 0)
            {
                if (this.currentEquipment != null)
                {
                    Sprite.random(0, 100);
                }
            }

            if (this.sprite.isActionDone())
            {
                if (!StageScene.buttonPressed)
                {
                    idle();
                }
            }
        }
        else if (currentAnim == attack4Anim)
        {
            // attack4 lunges 8 px per frame in the facing direction on top of its motion.
            if (this.sprite.flipped)
            {
                velX = -8;
            }
            else
            {
                velX = 8;
            }

            if (this.sprite.isActionDone())
            {
                if (!StageScene.buttonPressed)
                {
                    idle();
                }
            }
        }
        else if (this.sprite.isActionDone() && !StageScene.buttonPressed)
        {
            // Any other action that reports done also returns to idle while the button is up.
            idle();
        }

        int[] boxOffset = this.sprite.getMotion();

        velX += boxOffset[0];
        velY += boxOffset[1];

        this.sprite.x += velX;
        this.sprite.y += velY;

        // Edge and trigger checks run only when the hero actually moved this frame.
        if (velX != 0 || velY != 0)
        {
            // The 30 px side margin applies only until allClear is set.
            if (!StageScene.allClear)
            {
                if (this.sprite.x < 30 || this.sprite.x > StageScene.map.getWidth() - 30)
                {
                    this.sprite.x -= velX;
                    this.sprite.y -= velY;
                }
            }

            // checkArea returns a code for the area under the hero; 0 blocks movement like a wall.
            int trigger = StageScene.map.checkArea(this.sprite, 0, null);

            // Codes 10..800 mark map exits that load another stage.
            if (trigger >= 10 && trigger <= 800 && !StageScene.buttonPressed)
            {
                // The step is undone and the hero set to idle before the script runs with the
                // trigger code.
                this.sprite.x -= velX;
                this.sprite.y -= velY;

                idle();
                ScriptRunner.getInstance().parent = null;
                ScriptRunner.getInstance().run(StageScene.getInstance(), trigger);
                return;
            }

            // Blocked areas, isBlocked or leaving the map undo both axes together, unlike Enemy,
            // which tests each axis separately.
            if (trigger == 0 || StageScene.isBlocked(this.sprite) || this.sprite.x < 0 || this.sprite.x > StageScene.map.getWidth() || this.sprite.y < 0 || this.sprite.y > StageScene.map.getHeight())
            {
                this.sprite.x -= velX;
                this.sprite.y -= velY;
            }
        }
    }

    /**
     * Also ends casting, which stops hit from being ignored.
     */
    public final void idle()
    {
        this.sprite.setAction(idleAnim, 0);
        this.casting = false;
    }

    public final void die()
    {
        this.sprite.setAction(deathAnim, 1);
    }

    public final void moveLeft()
    {
        this.sprite.flipped = true;
        this.sprite.setAction(walkAnim, 0);
    }

    public final void moveRight()
    {
        this.sprite.flipped = false;
        this.sprite.setAction(walkAnim, 0);
    }

    public final void moveUp()
    {
        this.sprite.setAction(walkAnim, 0);
    }

    public final void moveDown()
    {
        this.sprite.setAction(walkAnim, 0);
    }

    public final void attack()
    {
        int currentAnim = this.sprite.getAction();

        boolean isDashing = this.sprite.getAction() == dashAnim;

        // A dash turns any attack into dashAttackAnim.
        if (isDashing)
        {
            this.sprite.setAction(dashAttackAnim, 1);
            return;
        }

        // Chain the three attack animations into a combo.
        if (currentAnim == attack1Anim)
        {
            // Only one follow-up is queued at a time, and the order runs attack1, attack3,
            // attack2, then back to attack1; any other action starts attack1 at once.
            this.sprite.clearQueue();
            this.sprite.queueAction(attack3Anim, 1);
        }
        else if (currentAnim == attack3Anim)
        {
            this.sprite.clearQueue();
            this.sprite.queueAction(attack2Anim, 1);
        }
        else if (currentAnim == attack2Anim)
        {
            this.sprite.clearQueue();
            this.sprite.queueAction(attack1Anim, 1);
        }
        else
        {
            this.sprite.setAction(attack1Anim, 1);
        }
    }

    /**
     * Faces left (flipped) and dashes; dashBack does the same facing right.
     */
    public final void dash()
    {
        this.sprite.flipped = true;
        this.sprite.setAction(dashAnim, 0);
    }

    public final void dashBack()
    {
        this.sprite.flipped = false;
        this.sprite.setAction(dashAnim, 0);
    }

    /**
     * Ignored while casting. Otherwise the hurt action plays, but damage and 1 energy apply only
     * on rolls above 10. The hit count rises and the combo and idle counters reset. At 0 health or
     * less, the death action replaces hurt.
     */
    public final void hit(int damage, int x, int y)
    {
        if (this.casting) return;

        this.sprite.setAction(hurtAnim, 1);

        if (Sprite.random(0, 100) > 10)
        {
            this.health -= damage;
            StageScene.hero.gainEnergy(1);
        }

        StageScene.hitCount++;
        this.hitPoint = null;
        StageScene.comboCount = 0;
        StageScene.idleCount = 0;

        if (this.health <= 0)
        {
            this.sprite.setAction(deathAnim, 1);
        }
    }

    /**
     * Items with an id already held merge into the existing entry, and only id 0 is capped at 99.
     * An item with a new id is stored as given, so later merges change that object's count.
     */
    public final void addItem(ItemData item)
    {
        for (int i = 0; i < this.items.size(); ++i)
        {
            ItemData existing = (ItemData)this.items.elementAt(i);

            if (existing.id == item.id)
            {
                existing.count += item.count;

                if (existing.id == 0 && existing.count > 99)
                {
                    existing.count = 99;
                }

                return;
            }
        }

        this.items.addElement(item);
    }

}
