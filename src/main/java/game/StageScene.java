/*
 * Runs one combat stage. enterStage resets shared state, loads data and assets, builds enemies,
 * patrol movers and blockers from the map's objects, places the hero, starts the entry script and
 * saves. Each frame, update advances the hero and every in-bounds actor, tracks combos, flies
 * dropped items to the hero and starts script 700 once nothing remains. paint then draws the map,
 * status numbers, popups and effects. Almost all state is static and shared with the enemy
 * classes, the script runner and other screens, so reset must run before a new map is built.
 * Touches and keys become moves, dashes, attacks, skills or scripts; runScript answers script
 * commands and saveGame writes progress to the game context.
 */
package game;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.GameMap;
import lhq.j2me.game.GameController;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;
import lhq.j2me.game.Sprite;

public final class StageScene extends Screen {
    private static StageScene instance;
    /**
     * Small plain system font, set on the Graphics once paint gets past the portrait and map
     * checks; pickup names are drawn in it.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Frames left before control goes back to the script runner. The backtime script command sets
     * it and update counts it down. While it is positive, soft keys are ignored.
     */
    private static int backtimeCount = 0;
    public static GameMap map;
    private static String mapName;
    private static String mapList;
    /**
     * Map objects of no listed actor type that have collision boxes; isBlocked tests sprites
     * against this list, and reset empties it.
     */
    private static Vector blockers = new Vector();
    public static Hero hero;

    public static Image[] uiImages;
    /**
     * Built once from enemy.xml and kept across stages, since reset does not clear it. Keys are
     * anim + ".an_" + level. Each value is a String array holding attack, defend, hp and daoju, in
     * that order.
     */
    public static Hashtable enemyStats;

    /**
     * Frames of screen shake left. paint decrements it, nudges the view and draws hitEffect while
     * it is positive.
     */
    public static int shakeCount = 0;
    public static Sprite hitEffect;
    private static Sprite levelUpEffect;

    /**
     * Sprites left on the map until their action ends; paint removes each from the map once
     * isActionDone is true.
     */
    private static Vector deadSprites = new Vector();
    /**
     * Items created by spawnItem. update moves each one toward the hero and applies it on arrival.
     */
    private static Vector droppedItems = new Vector();
    private static Vector pendingObjects = new Vector();
    public static Vector tasks = new Vector();

    private static int bestCombo;
    public static int hitCount;
    public static int comboCount;
    public static int idleCount = 0;
    
    /**
     * Combo popups stored as {count, world x, moving world y, start y}; paint lifts each one 8 px
     * a frame.
     */
    private static Vector comboNumbers = new Vector();
    public static Vector effects = new Vector();
    /**
     * Pickup popups stored as {item id, screen x, screen y, frames left}.
     */
    private static Vector pickupTexts = new Vector();

    public static Sprite digitTens;
    public static Sprite digitOnes;
    public static Sprite comboLabel;
    /**
     * Set when the all-clear script starts, so that script runs only once per stage; reset clears
     * it.
     */
    private static boolean endTriggered = false;
    public static HealthBar enemyBar;
    /**
     * Names the dialog whose answer menuResult waits for: "scriptConfirm" or "save", set by the
     * matching runScript command.
     */
    private static String pendingCallback;

    public static Image numberImage;

    /**
     * Skill 9 is refused while this is not null.
     */
    public static Mover thrownItem;
    public static boolean allClear = false;
    /**
     * Touch pad flags. pointerPressed sets one of them, and pointerReleased clears all of them
     * together with pressedAction. pressedAction is -1 to -5 for the pad area last touched, or 0
     * after a release.
     */
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean buttonPressed;
    public static int pressedAction;
    
    /**
     * Creates the single instance on the first call. The constructor is private, so this is the
     * only way to obtain the screen.
     */
    public static StageScene getInstance() {
        if (instance == null) {
            instance = new StageScene();
        }
        return instance;
    }

    private StageScene() {
    }
    
    /**
     * Frees per-stage state before a new map is built. hero, enemyStats, uiImages, tasks and the
     * shared sprites are not touched, so they carry over from stage to stage.
     */
    public static void reset() {
        // Each world map sprite is released and its field set to null.
        Sprite.release(WorldMapScreen.mapSprite);
        WorldMapScreen.mapSprite = null;
        Sprite.release(WorldMapScreen.markerSprite);
        WorldMapScreen.markerSprite = null;
        Sprite.release(WorldMapScreen.cursorSprite);
        WorldMapScreen.cursorSprite = null;

        // The old map is disposed before enterStage replaces it.
        if (map != null) {
            map.dispose();
            map = null;
        }

        endTriggered = false;

        // Combo counters and every popup, item and blocker list start empty for the new stage.
        bestCombo = 0;
        hitCount = 0;
        comboCount = 0;
        comboNumbers.removeAllElements();
        effects.removeAllElements();
        pickupTexts.removeAllElements();
        droppedItems.removeAllElements();
        pendingObjects.removeAllElements();
        deadSprites.removeAllElements();
        blockers.removeAllElements();
        // The actor list of every enemy class is emptied, so update and paint see only the actors
        // the new map builds.
        Monster.enemies.removeAllElements();
        MonsterAi.monsters.removeAllElements();
        PatrolMover.movers.removeAllElements();
        EnemyUnitB.units.removeAllElements();
        Enemy.allEnemies.removeAllElements();
        EnemyUnitA.units.removeAllElements();
    }

    /**
     * Expects a map file name and the hero's start position. The steps run in a fixed order:
     * reset, preloads, data tables, hero and shared sprites, the map and its actors, then hero
     * placement, the entry script, the view and a save.
     */
    public final void enterStage(String mapString, int px, int py) {
        reset();
        GameMap.preload("zj01.an");
        GameMap.preload("jn.an");
        GameMap.preload("jn_hq.an");
        GameMap.preload("jn_fq.an");
        GameMap.preload("jn_dh.an");
        GameMap.preload("jn_gq.an");
        GameMap.preload("ui_jiemian.an");
        GameMap.preload("ui_jiemian2.an");
        GameMap.preload("ui_diaoluowupin.an");
        GameMap.preload("ui.an");
        GameMap.preload("zdxg.an");
        GameMap.preload("guangshu1.an");
        GameMap.preload("sg.an");
        GameMap.preload("ui_diaoluowupin.an");

        mapName = mapString;
        // The stats table is read only while it is null, so enemy.xml is parsed at most once.
        if (enemyStats == null) {
            enemyStats = new Hashtable();
            try {
                XmlReader xml = new XmlReader("/enemy.xml");
                while (xml.nextElement("enemy")) {
                    final String anfile = xml.getAttribute("anim");
                    final String level = xml.getAttribute("level");
                    String[] vals = new String[] {
                        xml.getAttribute("attack"),
                        xml.getAttribute("defend"),
                        xml.getAttribute("hp"),
                        xml.getAttribute("daoju")
                    };

                    // For an entry with anim tw1 and level 2, the key is tw1.an_2. The map loop
                    // below builds that same key from type tw1.an and level 2.
                    enemyStats.put(anfile + ".an_" + level, vals);
                }
            }
            catch (Exception ex) {
                // On a parse error the table keeps the entries read so far. It is already
                // non-null, so it is never reloaded.
                ex.printStackTrace();
            }
        }

        // Task, item and equipment data, and the assets of the menu, world map, task and message
        // screens, are loaded again on every stage entry.
        Task.loadAll();
        ItemData.loadAll();
        Equipment.loadAll();

        InGameMenu.loadAssets();
        WorldMapScreen.loadData();
        TaskScreen.loadAssets();
        MessageScreen.loadResources();

        // A new Hero is made only once. Later entries reuse it and rebind a sprite only if its
        // sprite was dropped.
        if (hero == null) {
            hero = new Hero(Sprite.load("zj01.an"));
        }
        else if(hero.sprite == null){
            hero.bindSprite(Sprite.load("zj01.an"));
        }

        // A hero with no current equipment gets Equipment.create(0, 0), placed in slot 0 and made
        // current.
        if (hero.currentEquipment == null) {
            hero.currentEquipment = hero.equipment[0] = Equipment.create(0, 0);
        }

        // Three separate sprites from one animation, so the tens digit, ones digit and combo label
        // can each hold their own action. All three are loaded together, only while digitTens is
        // null.
        if (digitTens == null) {
            digitTens = Sprite.load("ui.an");
            comboLabel = Sprite.load("ui.an");
            digitOnes = Sprite.load("ui.an");
        }

        // Loaded once and fixed at (0, 0); paint draws it at that spot, with no view offset, while
        // the screen shakes.
        if (hitEffect == null) {
            hitEffect = Sprite.load("zdxg.an");
            hitEffect.setAction("zdxg", 0);
            hitEffect.x = 0;
            hitEffect.y = 0;
        }

        try {
        // Fills indices 0 to 5 from UI1.png to UI6.png.
        if (uiImages == null) {
            uiImages = new Image[6];
            for (int i = 0; i < uiImages.length; ++i) {
                uiImages[i] = Image.createImage("/UI" + (i + 1) + ".png");
            }
         }
        }
        catch (IOException ex) {
            // If one load fails, the array is already non-null, so later entries stay null and are
            // not retried.
            ex.printStackTrace();
        }

        if (mapList == null) {
            mapList = "";
        }

        // a listed map is loaded from the package named after "pkg:" up to ">"
        int pos = mapList.indexOf(mapName);
        // Example: with mapList "... b.m pkg:p2> ..." and mapName b.m, pos moves from the name to
        // the next "pkg:", and the package is p2, the text from pos + 4 up to the next ">".
        if (pos != -1) {
            pos = mapList.indexOf("pkg:", pos + 1);
            final int end = mapList.indexOf(">", pos + 1);
            final String mapPackage = mapList.substring(pos + 4, end);
            map = new GameMap(mapPackage, mapName);
        }
        else {
            map = new GameMap(mapName);
        }
        // Every map object with an anfile property becomes an actor, a patrol mover or a blocker,
        // chosen by that value; objects without one are skipped.
        final int entryCount = map.getObjectCount();
        for (int i = 0; i < entryCount; ++i) {
            final String type = map.getProperty(i, "anfile");
            if (type != null) {
                if (type.equals("tw1.an")) {
                final EnemyUnitA unit = new EnemyUnitA(map.getSprite(i));
                // The level defaults to 1 when the object has no level property.
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                // The stats key is the type, "_" and the level, for example tw1.an_1. Indices 0 to
                // 3 give attack, defense, max hp and the drop string.
                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                unit.level = level;
                unit.attack = Integer.parseInt(stats[0]);
                unit.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                unit.drop = stats[3];
                unit.health = new HealthBar(maxHp, unit.avatar);
                EnemyUnitA.units.addElement(unit);
                }
                else if (type.equals("db.an") || type.equals("qb.an")) {
                final Monster monster = new Monster(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                monster.level = level;
                monster.attack = Integer.parseInt(stats[0]);
                monster.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                monster.drop = stats[3];
                monster.health = new HealthBar(maxHp, monster.avatar);
                Monster.enemies.addElement(monster);
                }
                else if (type.equals("tw2.an")) {
                final Sprite tw2 = map.getSprite(i);

                // tw2.an movers get their own x as both bounds.
                PatrolMover.movers.addElement(new PatrolMover(tw2, tw2.x, tw2.x));
                }
                else if (type.equals("tw.an")) {
                // tw.an movers use the leftX and rightX properties as bounds; a missing property
                // leaves that bound at 0.
                String minXValue = null;
                int minX = 0;
                if ((minXValue = map.getProperty(i, "leftX")) != null) {
                    minX = Integer.parseInt(minXValue);
                }

                String maxXValue = null;
                int maxX = 0;
                if ((maxXValue = map.getProperty(i, "rightX")) != null) {
                    maxX = Integer.parseInt(maxXValue);
                }

                final PatrolMover mover = new PatrolMover(map.getSprite(i), minX, maxX);
                PatrolMover.movers.addElement(mover);
                }
                else if (type.equals("ss.an")) {
                final MonsterAi monster = new MonsterAi(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                monster.level = level;
                monster.attack = Integer.parseInt(stats[0]);
                monster.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                monster.drop = stats[3];
                monster.health = new HealthBar(maxHp, monster.avatar);
                MonsterAi.monsters.addElement(monster);
                }
                else if (type.equals("fqboss.an")) {
                // fqboss.an is the only type built as EnemyUnitB.
                final EnemyUnitB unit = new EnemyUnitB(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                unit.level = level;
                unit.attack = Integer.parseInt(stats[0]);
                unit.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                unit.drop = stats[3];
                unit.health = new HealthBar(maxHp, unit.avatar);
                EnemyUnitB.units.addElement(unit);
                }
                else if (type.equals("szbboss.an")) {
                // szbboss.an is the only type added to Enemy.allEnemies.
                final Enemy enemy = new Enemy(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                enemy.level = level;
                enemy.attack = Integer.parseInt(stats[0]);
                enemy.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                enemy.drop = stats[3];
                enemy.health = new HealthBar(maxHp, enemy.avatar);
                Enemy.allEnemies.addElement(enemy);
                }
                else if (type.equals("ycboss.an")) {
                // ycboss.an, rcboss.an and zef.an are built exactly like tw1.an, each as an
                // EnemyUnitA in the same list.
                final EnemyUnitA unit = new EnemyUnitA(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                unit.level = level;
                unit.attack = Integer.parseInt(stats[0]);
                unit.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                unit.drop = stats[3];
                unit.health = new HealthBar(maxHp, unit.avatar);
                EnemyUnitA.units.addElement(unit);
                }
                else if (type.equals("rcboss.an")) {
                final EnemyUnitA unit = new EnemyUnitA(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                unit.level = level;
                unit.attack = Integer.parseInt(stats[0]);
                unit.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                unit.drop = stats[3];
                unit.health = new HealthBar(maxHp, unit.avatar);
                EnemyUnitA.units.addElement(unit);
                }
                else if (type.equals("zef.an")) {
                final EnemyUnitA unit = new EnemyUnitA(map.getSprite(i));
                int level = 1;
                String levelValue;
                if ((levelValue = map.getProperty(i, "level")) != null) {
                    level = Integer.parseInt(levelValue);
                }

                final String[] stats = (String[])enemyStats.get(type + "_" + level);
                unit.level = level;
                unit.attack = Integer.parseInt(stats[0]);
                unit.defense = Integer.parseInt(stats[1]);
                final int maxHp = Integer.parseInt(stats[2]);
                unit.drop = stats[3];
                unit.health = new HealthBar(maxHp, unit.avatar);
                EnemyUnitA.units.addElement(unit);
                }
                else {
                final Sprite sprite = map.getSprite(i);
                // Any other object becomes a blocker only if its sprite has at least one collision
                // box.
                if (sprite.boxes != null && sprite.boxes.length > 0) {
                    blockers.addElement(sprite);
                }
                }
            }
        }

        // The hero is placed at the given position and set idle.
        hero.sprite.x = px;
        hero.sprite.y = py;
        System.out.println("hero.anim.px"+ hero.sprite.x );
        System.out.println("hero.anim.py"+ hero.sprite.y );
        hero.idle();

        // The hero sprite is added only after the object loop, so the loop never treats it as a
        // map object.
        map.addSprite(hero.sprite);
        // The script runner is bound to this map and screen with no parent. Script 999 is then
        // started with the loading screen passed in.
        ScriptRunner.getInstance().setMap(map, this);
        ScriptRunner.getInstance().parent = null;

        ScriptRunner.getInstance().run(LoadingScreen.getInstance(), 999);
        // Centres the view on the hero. On a 360 by 640 screen with the hero at (500, 900), the
        // view origin is (320, 580).
        map.setView(hero.sprite.x - Screen.width / 2, hero.sprite.y - Screen.height / 2);
        map.refresh();
        // Progress is saved on every stage entry, after the hero has been placed.
        saveGame();
    }
    
    /**
     * Advances one frame. Steps are skipped or cut short while a backtime countdown ends, while no
     * map is loaded, while the map reports pending work, and when the hero's health drops to 0.
     */
    public final void update() {
        // Worked example: a backtime of 3 counts down to 2, then 1, and on the third frame reaches
        // 0. That frame sets the hero idle, makes the script runner current and skips the rest of
        // the update.
        if (backtimeCount > 0 && --backtimeCount < 1) {
            backtimeCount = 0;
            hero.idle();
            current = ScriptRunner.getInstance();
            return;
        }

        if (map == null) {
            return;
        }

        // No game logic runs while the map reports pending work; paint draws a black background in
        // that state.
        if (map.getPending() > 0) {
            return;
        }

        // hitPoint is cleared before hero.update, so a non-null hitPoint afterwards means a hit
        // this frame. Each such frame is one combo step, and hitPoint[0] and hitPoint[1] give the
        // popup position.
        hero.hitPoint = null;
        hero.update();
        // At zero or negative health, the game over screen is entered with this screen as its
        // return target, and nothing else runs this frame.
        if (hero.health <= 0) {
            GameOverScreen.getInstance().enter(this);
            return;
        }

        // Stays true only if no actor of any kind is found inside the map in the loops below.
        boolean sceneClear = true;
        
        
        // An actor is updated only while strictly inside the map (0 < x < width and 0 < y <
        // height). An actor outside those bounds is neither updated nor counted as remaining.
        for (int i = 0; i < Monster.enemies.size(); ++i) {
            final Monster monster = (Monster)Monster.enemies.elementAt(i);
            if (monster.sprite.x > 0 && monster.sprite.x < map.getWidth() && monster.sprite.y > 0 && monster.sprite.y < map.getHeight()) {
                monster.update(hero);
                sceneClear = false;
            }
        }

        for (int i = 0; i < MonsterAi.monsters.size(); ++i) {
            final MonsterAi monster = (MonsterAi)MonsterAi.monsters.elementAt(i);
            if (monster.sprite.x > 0 && monster.sprite.x < map.getWidth() && monster.sprite.y > 0 && monster.sprite.y < map.getHeight()) {
                monster.update(hero);
                sceneClear = false;
            }
        }

        
        // Patrol movers count as remaining as well, so a stage with one inside the map never
        // reaches all clear.
        for (int i = 0; i < PatrolMover.movers.size(); ++i) {
            final PatrolMover mover = (PatrolMover)PatrolMover.movers.elementAt(i);
            if (mover.sprite.x > 0 && mover.sprite.x < map.getWidth() && mover.sprite.y > 0 && mover.sprite.y < map.getHeight()) {
                mover.update(hero);
                sceneClear = false;
            }
        }

        // EnemyUnitB and EnemyUnitA are tested by their body position rather than a sprite field.
        for (int i = 0; i < EnemyUnitB.units.size(); ++i) {
            final EnemyUnitB unit = (EnemyUnitB)EnemyUnitB.units.elementAt(i);
            if (unit.body.x > 0 && unit.body.x < map.getWidth() && unit.body.y > 0 && unit.body.y < map.getHeight()) {
                unit.update(hero);
                sceneClear = false;
            }
        }

        for (int i = 0; i < Enemy.allEnemies.size(); ++i) {
            final Enemy enemy = (Enemy)Enemy.allEnemies.elementAt(i);
            if (enemy.sprite.x > 0 && enemy.sprite.x < map.getWidth() && enemy.sprite.y > 0 && enemy.sprite.y < map.getHeight()) {
                enemy.update(hero);
                sceneClear = false;
            }
        }

        for (int i = 0; i < EnemyUnitA.units.size(); ++i) {
            final EnemyUnitA unit = (EnemyUnitA)EnemyUnitA.units.elementAt(i);
            if (unit.body.x > 0 && unit.body.x < map.getWidth() && unit.body.y > 0 && unit.body.y < map.getHeight()) {
                unit.update(hero);
                sceneClear = false;
            }
        }



        // Kept public so the isKillAll script command can report it.
        allClear = sceneClear;
        // A combo only resets after more than 10 consecutive frames without a hit, i.e. on the
        // 11th idle frame. Popups start from the second step.
        if (hero.hitPoint != null) {
            // Example: hit frames in a row raise comboCount to 1, 2, 3 and add popups for 2 and 3.
            // bestCombo keeps the highest value reached this stage.
            ++comboCount;
            if (comboCount > bestCombo) {
                bestCombo = comboCount;
            }

            if (comboCount > 1) {
                // The hit y is stored twice: once as the value paint moves upward and once as the
                // fixed start used to end the popup.
                comboNumbers.addElement(new int[] { comboCount, hero.hitPoint[0], hero.hitPoint[1], hero.hitPoint[1] });
            }

            idleCount = 0;
        }
        else if (++idleCount > 10) {
            idleCount = 0;
            comboCount = 0;
        }

        // dropped items fly toward the hero and are picked up on arrival
        for (int i = 0; i < droppedItems.size(); ++i) {
            // The target point is the hero's x and 43 px above the hero's y.
            ItemData item = (ItemData)droppedItems.elementAt(i);
            final int nx = hero.sprite.x;
            final int ny = hero.sprite.y - 43;
            
            // Each axis moves up to 15 px a frame and snaps to the target once it reaches or
            // passes it. An item 40 px right of the target goes to 25, then 10, then snaps to 0 on
            // the third frame.
            if (item.sprite.x > nx) {
                item.sprite.x -= 15;
                if (item.sprite.x <= nx) {
                    item.sprite.x = nx;
                }
            }
            else if (item.sprite.x < nx) {
                item.sprite.x += 15;
                if (item.sprite.x >= nx) {
                    item.sprite.x = nx;
                }
            }
            
            if (item.sprite.y > ny) {
                item.sprite.y -= 15;
                if (item.sprite.y <= ny) {
                    item.sprite.y = ny;
                }
            }
            else if (item.sprite.y < ny) {
                item.sprite.y += 15;
                if (item.sprite.y >= ny) {
                    item.sprite.y = ny;
                }
            }
            
            if (item.sprite.x == nx && item.sprite.y == ny) {
                map.removeSprite(item.sprite);
                // An id 0 item goes into the hero's items and shows a pickup name for 10 frames at
                // its screen position. Other ids apply no effect apart from the heal for id 1.
                if (item.id == 0) {
                    hero.addItem(item);
                    pickupTexts.addElement(new int[] { item.id, item.sprite.x - map.viewX, item.sprite.y - map.viewY, 10 });
                }
                else if (item.id == 1) {
                    // Heals 30% of max health, capped at the max. With maxHealth 200 and health
                    // 180, health goes to 240 and is then set to 200.
                    hero.health += hero.maxHealth * 3 / 10;
                    if (hero.health >= hero.maxHealth) {
                        hero.health = hero.maxHealth;
                    }
                }
                // Removing an item shifts later items down one place, so i is stepped back to
                // visit the next one.
                droppedItems.removeElement(item);
                --i;
            }
        }

        // The view is centred on the hero again after the hero has moved this frame.
        map.setView(hero.sprite.x - Screen.width / 2, hero.sprite.y - Screen.height / 2);

        // The first frame that finds no actor left sets the hero idle and runs script 700 with no
        // parent; endTriggered keeps that from happening again this stage.
        if (!endTriggered) {
            if (allClear) {
                endTriggered = true;
                hero.idle();
                ScriptRunner.getInstance().parent = null;
                ScriptRunner.getInstance().run(getInstance(), 700);
            }
        }

        // Requests a garbage collection every frame.
        System.gc();
    }
    
    /**
     * Draws a frame: the map layers, the status UI (except on the CG maps), the enemy bar, combo
     * and pickup popups, effects, and finally the key image.
     */
    public final void paint(final Graphics g) {
      // the game only runs in portrait mode
      if (360 != Screen.canvas.getWidth())
      {
        // When the width check fails, the screen is filled black with red text and nothing else is
        // drawn.
        g.setColor(0);
        g.setClip(0, 0, 640, 360);
        g.fillRect(0, 0, 640, 360);
        g.setColor(0xff0000);
        g.drawString("请竖屏进行游戏", 320, 180, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      // All later drawing is shifted 60 px up. The key image drawn at y 79 therefore lands at
      // screen y 19.
      g.translate(0, -60);
        // With no map loaded, nothing below is drawn, including the key image.
        if (map == null) {
            return;
        }

        g.setFont(StageScene.font);
        // Each frame shakeCount is decremented before taking the remainder, so the view steps
        // through cases 3, 2, 1, 0 and repeats. Over those four frames x moves -3, +3, -3 and y
        // moves +4, -4.
        if (StageScene.shakeCount > 0) {
            switch (--StageScene.shakeCount % 4) {
                case 0: {
                    map.viewY -= 4;
                    map.viewX -= 3;
                    break;
                }
                case 1: {
                    map.viewX += 3;
                    break;
                }
                case 2: {
                    map.viewY += 4;
                    break;
                }
                case 3: {
                    map.viewX -= 3;
                    break;
                }
            }
        }

        // The map is refreshed after any shake offset, so the shifted view is used for this frame.
        map.refresh();

        // While work is pending, a black fill replaces the background; sprites and foreground are
        // still drawn over it.
        if (map.getPending() > 0) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
        } else {
            map.paintBackground(g);
        }
        map.paintSprites(g);
        map.paintForeground(g);

        // The status UI is drawn on every map except CG1.m to CG4.m.
        if (!mapName.equals("CG1.m") && !mapName.equals("CG2.m") && !mapName.equals("CG3.m") && !mapName.equals("CG4.m")) {

            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(uiImages[0], 60, 156, 0);
            // These images are placed relative to the screen's bottom edge.
            g.drawImage(uiImages[1], 60, Screen.height - 164, Graphics.BOTTOM | Graphics.LEFT);

            // hp
            drawNumber(g, "" + StageScene.hero.health, 115, 159);
            // drawNumber right-aligns each number so it ends at x. Health ends at 115, the "/"
            // glyph starts at 115, and the max value ends at 135.
            drawNumber(g, "/", 115, 159);
            drawNumber(g, "" + StageScene.hero.maxHealth, 135, 159);

            // energy
            drawNumber(g, "" + StageScene.hero.energy, 115, 176);
            drawNumber(g, "/", 115, 176);
            drawNumber(g, "" + StageScene.hero.maxEnergy, 135, 176);

            g.drawImage(uiImages[4], 78, Screen.height - 175, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(uiImages[5], Screen.width - 78, Screen.height - 175, Graphics.BOTTOM | Graphics.RIGHT);
            // Bar width follows the ratio. With a 120 px image, health 30 and maxHealth 120, the
            // clip is 30 px wide. maxHealth and maxEnergy must be above 0.
            g.setClip(96, 166, uiImages[2].getWidth() * StageScene.hero.health / StageScene.hero.maxHealth, uiImages[2].getHeight());
            g.drawImage(uiImages[2], 96, 166, 0);

            g.setClip(96, 183, uiImages[3].getWidth() * StageScene.hero.energy / StageScene.hero.maxEnergy, uiImages[3].getHeight());
            g.drawImage(uiImages[3], 96, 183, 0);

            Sprite.tick();
            g.setClip(0, 0, Screen.width, Screen.height);
            // count of the item with id 0
            if (StageScene.hero.items.size() > 0) {
                for (int i = 0; i < StageScene.hero.items.size(); i++) {
                    final ItemData item = (ItemData) StageScene.hero.items.elementAt(i);
                    if (item.id == 0) {
                        if (item.count > 0) {
                            drawNumber(g, "" + item.count, 97, 196);
                        }
                        else {
                            drawNumber(g, "0", 97, 196);
                        }
                    }
                }
            }
            else{
                drawNumber(g, "0", 97, 196);
            }
        }
        
        // Drawn near the top right, at Screen.width - 65 and y 10.
        if (StageScene.enemyBar != null) {
            StageScene.enemyBar.draw(g, Screen.width - 65, 10);
            // The enemy bar disappears 5 s after its lastHitTime.
            if (System.currentTimeMillis() - StageScene.enemyBar.lastHitTime > 5000L) {
                StageScene.enemyBar = null;
            }
        }
        
        for (int i = 0; i < comboNumbers.size(); ++i) {
            final int[] entry = (int[])comboNumbers.elementAt(i);
            int count = entry[0];
            final int drawX = entry[1] - map.viewX;
            final int drawY = entry[2] - map.viewY;
            // Counts are capped at 99. A count of 7 shows tens 0 and ones 7; a count of 23 shows 2
            // and 3.
            if (count >= 99) {
                count = 99;
            }
            if (count < 10) {
                digitTens.setAction("0", 0);
                digitOnes.setAction("" + count, 0);
            }
            else {
                digitTens.setAction("" + count / 10, 0);
                digitOnes.setAction("" + count % 10, 0);
            }

            // Tens digit, ones digit and label sit 10 px apart from the popup's screen position.
            // They are painted with a zero offset because the view has already been subtracted.
            digitTens.x = drawX;
            digitTens.y = drawY;
            digitOnes.x = drawX + 10;
            digitOnes.y = drawY;
            comboLabel.setAction("lianji", 0);
            comboLabel.x = drawX + 20;
            comboLabel.y = drawY;
            digitTens.paint(g, 0, 0);
            digitOnes.paint(g, 0, 0);
            comboLabel.paint(g, 0, 0);
            // The popup rises 8 px after each draw and is dropped once it has risen more than 70
            // px, which happens after 9 draws (72 px).
            entry[2] -= 8;
            if (entry[3] - entry[2] > 70) {
                comboNumbers.removeElementAt(i);
                --i;
            }
        }
        
        for (int i = 0; i < effects.size(); ++i) {
            final Sprite effect = (Sprite)effects.elementAt(i);
            // Each effect is drawn at its world position, advanced one frame, and dropped when its
            // action is done.
            effect.paint(g, map.viewX, map.viewY);

            effect.nextFrame();
            if (effect.isActionDone()) {
                effects.removeElementAt(i);
                --i;
            }
        }

        // These are not painted here, only removed from the map once their action has ended.
        for (int i = 0; i < deadSprites.size(); ++i) {
            final Sprite effect = (Sprite)deadSprites.elementAt(i);
            if (effect.isActionDone()) {
                map.removeSprite(effect);
                deadSprites.removeElement(effect);
                --i;
            }
        }

        g.setClip(0, 0, Screen.width, Screen.height);

        for (int i = 0; i < pickupTexts.size(); ++i) {
            final int[] entry = (int[])pickupTexts.elementAt(i);
            // The item name is looked up by copying a one-count item every frame.
            final ItemData item = ItemData.copy(entry[0], 1);
            g.setColor(0xffffff);
            g.drawString(item.name, entry[1], entry[2], 0);
            entry[2] -= 2;
            // Each name rises 2 px a frame and lasts 10 frames, 20 px in all.
            if (--entry[3] <= 0) {
                pickupTexts.removeElementAt(i);
                --i;
            }
        }

        // The level up effect follows the hero each frame and is cleared once its action ends.
        if (StageScene.levelUpEffect != null) {
            StageScene.levelUpEffect.x = StageScene.hero.sprite.x;
            StageScene.levelUpEffect.y = StageScene.hero.sprite.y;

            StageScene.levelUpEffect.paint(g, map.viewX, map.viewY);

            StageScene.levelUpEffect.nextFrame();
            if (StageScene.levelUpEffect.isActionDone()) {
                StageScene.levelUpEffect = null;
            }
        }

        // hitEffect stays at (0, 0) and is drawn with no view offset, on every frame of a shake.
        if (StageScene.shakeCount > 0) {
            StageScene.hitEffect.paint(g, 0, 0);
        }

      // The clip is reset to the full portrait area before the key image is drawn.
      g.setClip(0, 0, 360, 640);
      g.drawImage(main.keyImage, 0, 79, 0);
    }
      
    /**
     * Draws str from the num.png glyph strip by clipping to one glyph width and shifting the whole
     * strip. numberImage is loaded on first use and kept afterwards.
     */
    private static void drawNumber(Graphics g, String str, int x, int y) {
        try {
        if (numberImage == null) {
            numberImage = Image.createImage("/num.png");
        }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        // num.png holds 11 glyphs: the digits followed by "/"
        if (str.equals("/")) {
            // "/" is left-aligned at x. The strip is shifted 10 glyph widths left, so the 11th
            // glyph sits at x.
            g.setClip(x, y, numberImage.getWidth() / 11, numberImage.getHeight());
            g.drawImage(numberImage, x - 10 * numberImage.getWidth() / 11, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            int offSet = 0;
            int offY = 0;
            int frameW = numberImage.getWidth() / 11;
            String ch;

            for (int i = 0; i < str.length(); i++) {
                offY = 0;
                ch = str.substring(i, i + 1);
                offY = ch.hashCode() - 32;

                int drawOffsetX = i * frameW + x;
                int drawOffsetY = y;
                // Each glyph is right-aligned so the whole string ends at x: character i is
                // clipped at x - (length - i) * frameW. For a single char the string hash is its
                // char code, so '0' gives offY 16 and '7' gives 23; the strip is shifted left by
                // (offY - 16) glyph widths, e.g. 7 for '7'. Only '0' to '9' land on digit glyphs.
                g.setClip(drawOffsetX - str.length() * frameW, drawOffsetY, frameW, numberImage.getHeight());
                g.drawImage(numberImage, drawOffsetX - ((offY - 16) * frameW) - (str.length() * frameW), drawOffsetY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The clip goes back to the full screen for the caller.
        g.setClip(0, 0, Screen.width, Screen.height);
    }
    
    /**
     * Returns true on the first blocker the sprite collides with; with no blockers it returns
     * false.
     */
    public static boolean isBlocked(final Sprite sprite) {
        for (int i = 0; i < blockers.size(); ++i) {
            if (Sprite.collides(sprite, 0, (Sprite)blockers.elementAt(i), 0, null)) {
                return true;
            }
        }
        return false;
    }
    
    // spawnData holds triples of item id, chance and count
    public static void spawnItem(final String spawnData, final Sprite sprite) {
        // spawnData holds id, chance, count triples. Chances add up and the first entry whose
        // running total reaches the roll is dropped. With "5,20,1,6,30,2", a roll of 15 drops item
        // 5, a roll of 40 drops two of item 6 (total 50), and a roll of 60 drops nothing.
        String[] spawnEntries = Sprite.split(spawnData, ',');
        if (spawnEntries != null) {
            final int chance = Sprite.random(0, 100);
            int total = 0;
            int i;
            for (i = 0; i < spawnEntries.length; i += 3) {
                total += Integer.parseInt(spawnEntries[i + 1]);
                if (chance <= total) {
                    final ItemData itemData = ItemData.copy(Integer.parseInt(spawnEntries[i]), Integer.parseInt(spawnEntries[i + 2]));
                    // If the item copy is null, the search stops and nothing drops.
                    if (itemData == null) {
                        break;
                    }
                    // The drop starts at the killed sprite's position; update then flies it to the
                    // hero.
                    itemData.sprite.x = sprite.x;
                    itemData.sprite.y = sprite.y;
                    map.addSprite(itemData.sprite);
                    droppedItems.addElement(itemData);
                    break;
                }
            }
        }
    }
    
    /**
     * Counts a kill toward matching tasks, then checks for a level up.
     */
    public static void onKill(final Sprite sprite, final int level) {
        for (int i = 0; i < tasks.size(); ++i) {
            final Task task = (Task)tasks.elementAt(i);
            // task.info[1] is the sprite name and [2] the level, both of which must match. [0] is
            // a map name, where an empty string matches any map. [4] is the kill count, kept as a
            // string.
            if (task.info != null && task.info[1].equals(sprite.getName())) {
                if (Integer.parseInt(task.info[2]) == level) {
                    if (task.info[0].length() < 1 || task.info[0].equals(map.getName())) {
                        task.info[4] = String.valueOf(Integer.parseInt(task.info[4]) + 1);
                    }
                }
            }
        }
        // levelUp is checked on every kill. When it returns true, the sj.an effect starts and
        // health and energy are refilled to their maxima.
        if (StageScene.hero.levelUp()) {
            StageScene.levelUpEffect = Sprite.load("sj.an");
            StageScene.levelUpEffect.setAction("sj", 1);
            hero.health = hero.maxHealth;
            hero.energy = hero.maxEnergy;
        }
    }

    /**
     * Every release clears all pad flags and pressedAction, whatever area was touched.
     */
    public final void pointerReleased(int x, int y) {
      super.pointerReleased(x, y);

      leftPressed = false;
      rightPressed = false;
      upPressed = false;
      downPressed = false;
      buttonPressed = false;
      pressedAction = 0;   // reset所有动作
    }

    /**
     * Maps fixed portrait touch areas to input. The first matching area wins, so the band where
     * the up area and the fire area overlap (y 491 to 496) counts as up. Touches outside every
     * area do nothing.
     */
    public final void pointerPressed(int x, int y) {
	  if (x > 130 && x < 230 && y > 430 && y < 496) {
        // Direction areas only set flags and pressedAction (-1 to -4); they do not call
        // keyPressed.
        upPressed = true;
        buttonPressed = true;
        pressedAction = -1;
        return;
	 } else if (x > 130 && x < 230 && y > 570 && y < 636) {
		 downPressed = true;
		 buttonPressed = true;
		 pressedAction = -2;
		 return;
    } else if (x > 66 && x < 129 && y > 492 && y < 568) {
		leftPressed = true;
		buttonPressed = true;
		pressedAction = -3;
		return;
	} else if (x > 230 && x < 298 && y > 499 && y < 565) {
		rightPressed = true;
		buttonPressed = true;
		pressedAction = -4;
		return;
	}else if (x > 128 && x < 233 && y > 491 && y < 541) {
        // The fire area forwards key code -5 to keyPressed and records -5 in pressedAction.
        buttonPressed = true;
        keyPressed(-5);
        pressedAction = -5;
        return;
    } else if (x > 0 && x < 90 && y > 576 && y < 639) {
		// The bottom corner areas act as the left and right soft keys.
		keyPressed(GameController.leftSoftKey);
		return;
    } else if (x > 263 && x < 359 && y > 572 && y < 639) {
		keyPressed(GameController.rightSoftKey);
		return;
    } else if (x > 118 && x < 143 && y > 387 && y < 412) {
		// The four small buttons forward the character codes '1', '3', '7' and '9', which
		// keyPressed turns into skills.
		keyPressed('1');
		return;
    } else if (x > 152 && x < 176 && y > 386 && y < 412) {
		keyPressed('3');
		return;
    } else if (x > 183 && x < 208 && y > 386 && y < 412) {
		keyPressed('7');
		return;
    } else if (x > 214 && x < 239 && y > 386 && y < 412) {
		keyPressed('9');
		return;
    }
    }
    
    /**
     * Routes one key. Checks run in order: casting, backtime, soft keys, the fire pad action,
     * double taps, game actions, then skill keys. Each key triggers at most one action.
     */
    public final void keyPressed(int keyCode) {
        System.out.println("-----------------");
        System.out.println(keyCode);
        // A casting hero ignores all keys. While backtime is between 1 and 4, keys only stop the
        // hero, and soft keys are ignored for any positive backtime.
        if (StageScene.hero.casting) {
            System.out.println("out");
            return;
        }
        if (backtimeCount > 0 && backtimeCount < 5) {
            StageScene.hero.idle();
            System.out.println("out");
            return;
        }
        // The left soft key opens the in-game menu and the right one the task screen, in both
        // cases only when no backtime is running.
        if (keyCode == GameController.leftSoftKey) {
            if (backtimeCount > 0) {
                return;
            }
            InGameMenu.getInstance().enter(this);
            return;
        }
        else if (keyCode == GameController.rightSoftKey) {
            if (backtimeCount > 0) {
                return;
            }
            TaskScreen.getInstance().enter(this);
            return;
        }
        else if (pressedAction == -5){
            final int scriptId = map.checkArea(StageScene.hero.sprite, 0, null);
            // checkArea gives the script id of the area the hero stands in. Ids above 800 run only
            // while this screen is current; otherwise the hero attacks.
            if (scriptId > 800 && current == this) {
                StageScene.hero.idle();
                ScriptRunner.getInstance().parent = null;
                ScriptRunner.getInstance().run(getInstance(), scriptId);
            }
            else {
                StageScene.hero.attack();
            }
            return;
        }
        // A second tap of the same direction within 500 ms dashes instead of moving; left and num4
        // call dash, right and num6 call dashBack.
        int gameAction = canvas.getGameAction(keyCode);
        // a double tap of left or right dashes
        if (Screen.canvas.isKeySequence(new int[] { Screen.canvas.getKeyCode(Canvas.LEFT), Screen.canvas.getKeyCode(Canvas.LEFT) }, 500L)) {
            StageScene.hero.dash();
            return;
        }
        if (Screen.canvas.isKeySequence(new int[] { Screen.canvas.getKeyCode(Canvas.RIGHT), Screen.canvas.getKeyCode(Canvas.RIGHT) }, 500L)) {
            StageScene.hero.dashBack();
            return;
        }
        // The num4 and num6 pairs are matched by raw key code, separately from the canvas key
        // codes for LEFT and RIGHT.
        if (Screen.canvas.isKeySequence(new int[] { Canvas.KEY_NUM4, Canvas.KEY_NUM4 }, 500L)) {
            StageScene.hero.dash();
            return;
        }
        if (Screen.canvas.isKeySequence(new int[] { Canvas.KEY_NUM6, Canvas.KEY_NUM6 }, 500L)) {
            StageScene.hero.dashBack();
            return;
        }     
        // Single direction actions call the matching hero move.
        if (gameAction == Canvas.UP) {
            StageScene.hero.moveUp();
        }
        else if (gameAction == Canvas.DOWN) {
            StageScene.hero.moveDown();
        }
        else if (gameAction == Canvas.LEFT) {
            StageScene.hero.moveLeft();
        }
        else if (gameAction == Canvas.RIGHT) {
            StageScene.hero.moveRight();
        }
        else if (gameAction == Canvas.FIRE) {
            // FIRE follows the same area-script-or-attack rule as the fire pad action.
            final int scriptId = map.checkArea(StageScene.hero.sprite, 0, null);
            if (scriptId > 800 && current == this) {
                StageScene.hero.idle();
                ScriptRunner.getInstance().parent = null;
                ScriptRunner.getInstance().run(getInstance(), scriptId);
                return;
            }
            StageScene.hero.attack();
        }

        else if (keyCode == '1') {
            // Skill keys are tested only after the game-action branches, so a key the canvas maps
            // to a direction or FIRE never reaches them.
            useSkill(1);
            System.out.println("skill(1)");
        }
        else if (keyCode == '3') {
            useSkill(3);
        }
        else if (keyCode == '7') {
            useSkill(7);
        }
        else if (keyCode == '9') {
            useSkill(9);
        }

      System.out.println("pressEnd");
    }
    
    /**
     * Starts a skill if the hero can pay for it. casting ends up true only when spendEnergy
     * actually lowered the hero's energy.
     */
    private static void useSkill(final int skillId) {
        if (StageScene.hero.casting) {
            return;
        }

        // Energy is recorded first so the final line can tell whether any was spent.
        final int lastEnergy = StageScene.hero.energy;
        if (skillId == 1) {
            // Costs are 30, 65 and 100 energy for skills 1, 3 and 7. If energy is below the cost,
            // the method returns with nothing changed.
            if (StageScene.hero.energy < 30) {
                return;
            }
            if (lastEnergy >= StageScene.hero.energy) {
                StageScene.hero.sprite.setAction(Hero.skill1Id, 1);
            }
            StageScene.hero.spendEnergy(30);
        }
        else if (skillId == 3) {
            if (StageScene.hero.energy < 65) {
                return;
            }
            if (lastEnergy >= StageScene.hero.energy) {
                StageScene.hero.sprite.setAction(Hero.skill2Id, 1);
            }
            StageScene.hero.spendEnergy(65);
        }
        else if (skillId == 7) {
            if (StageScene.hero.energy < 100) {
                return;
            }
            if (lastEnergy >= StageScene.hero.energy) {
                StageScene.hero.sprite.setAction(Hero.skill3Id, 1);
            }
            StageScene.hero.spendEnergy(100);
        }
        else if (skillId == 9) {
            // Skill 9 is refused while a thrown item is in flight, and uses one id-0 item if any
            // are left.
            if (thrownItem != null) {
                return;
            }
            // Only the first id 0 item is looked at. A count of 0 still ends the search, and no
            // action is set.
            for (int i = 0; i < StageScene.hero.items.size(); i++) {
                final ItemData item = (ItemData) StageScene.hero.items.elementAt(i);
                if (item.id == 0) {
                    if (item.count > 0) {
                        StageScene.hero.sprite.setAction(Hero.skill4Id, 1);
                        --item.count;
                    }
                    return;
                }
            }
        }
        
        // Example: with energy 70, skill 3 leaves 5 and sets casting true. Skill 9 returns earlier
        // when it finds an id 0 item, and without one, energy is unchanged here, so casting
        // becomes false.
        StageScene.hero.casting = (StageScene.hero.energy < lastEnergy);
    }
    
    /**
     * Handles the answer to the dialog named in pendingCallback. For any other value, nothing
     * happens.
     */
    public final void menuResult(final int choice) {
        if ("scriptConfirm".equals(pendingCallback)) {
            // The chosen index is stored as a string in the confirm script variable, "0" for the
            // first option. Control then returns to the script runner with this screen as parent.
            ScriptRunner.variables.put("confirm", String.valueOf(choice));
            ScriptRunner.getInstance().parent = this;
            current = ScriptRunner.getInstance();
        }
        else if ("save".equals(pendingCallback)) {
            current = this;
            // Choice 0 saves and shows a confirmation; any other choice only makes this screen
            // current again.
            if (choice == 0) {
                saveGame();
                AlertScreen.getInstance().show(Screen.current, "存档成功！");
            }
        }
    }
    
    /**
     * Writes the whole save to GameController.context and then commits it.
     */
    private static void saveGame() {
        // The context is cleared first, so any key skipped below (okmaps, task, scriptv) is absent
        // from the new save.
        GameController.context.clear();
        GameController.context.put("map", mapName);
        // heromsg order: level, experience, health, energy, bonus, speed, x, y.
        final int[] heroData = { StageScene.hero.level, StageScene.hero.experience, StageScene.hero.health, StageScene.hero.energy, StageScene.hero.bonus, StageScene.hero.speed, StageScene.hero.sprite.x, StageScene.hero.sprite.y };
        GameController.context.put("heromsg", heroData);
        // curzb is the index of the first slot holding the same object as the current equipment,
        // and is written only when there is one.
        if (StageScene.hero.currentEquipment != null) {
            for (int i = 0; i < StageScene.hero.equipment.length; ++i) {
                if (StageScene.hero.currentEquipment == StageScene.hero.equipment[i]) {
                    GameController.context.put("curzb", String.valueOf(i));
                    break;
                }
            }
        }
        // Each non-null slot j is written as zhuangbei + j with id, level, the shared
        // Equipment.baseValue and its own value.
        for (int j = 0; j < StageScene.hero.equipment.length; ++j) {
            if (StageScene.hero.equipment[j] != null) {
                final int[] equipData = new int[] {
                    StageScene.hero.equipment[j].id,
                    StageScene.hero.equipment[j].level,
                    Equipment.baseValue,
                    StageScene.hero.equipment[j].value
                };
                GameController.context.put("zhuangbei" + j, equipData);
            }
        }

        // daoju holds id, count pairs. Items (id 0, count 3) and (id 1, count 2) give {0, 3, 1,
        // 2}.
        final int[] itemData = new int[StageScene.hero.items.size() << 1];
        int index = 0;
        for (int j = 0; j < StageScene.hero.items.size(); ++j) {
            final ItemData item = (ItemData)StageScene.hero.items.elementAt(j);
            itemData[index++] = item.id;
            itemData[index++] = item.count;
        }
        GameController.context.put("daoju", itemData);

        // okmaps lists the keys of every flag marked done, the same flags the endmap command sets.
        if (MapFlag.table != null) {
            final Vector completedMaps = new Vector();
            final Enumeration mapKeys = MapFlag.table.keys();
            while (mapKeys.hasMoreElements()) {
                final String mapKey = (String)mapKeys.nextElement();
                final MapFlag mapFlag = (MapFlag)MapFlag.table.get(mapKey);
                if (mapFlag.done) {
                    completedMaps.addElement(mapKey);
                }
            }
            final String[] completedMapArray = new String[completedMaps.size()];
            for (int j = 0; j < completedMapArray.length; ++j) {
                completedMapArray[j] = (String)completedMaps.elementAt(j);
            }
            GameController.context.put("okmaps", completedMapArray);
        }

        // four entries per task: name, ended, completed, progress
        if (StageScene.tasks.size() > 0) {
            final String[] taskStrings = new String[StageScene.tasks.size() << 2];
            int taskIndex = 0;
            for (int j = 0; j < StageScene.tasks.size(); ++j) {
                final Task task = (Task)StageScene.tasks.elementAt(j);
                taskStrings[taskIndex++] = task.name;
                taskStrings[taskIndex++] = task.ended ? "1" : "0";
                taskStrings[taskIndex++] = task.completed ? "1" : "0";
                if (task.info != null) {
                    // The five info fields are joined with commas, for example "m1.m,db,2,5,3".
                    taskStrings[taskIndex++] = new StringBuffer().append(task.info[0]).append(",").append(task.info[1]).append(",").append(task.info[2]).append(",").append(task.info[3]).append(",").append(task.info[4]).toString();
                }
                else {
                    taskStrings[taskIndex++] = "";
                }
            }
            GameController.context.put("task", taskStrings);
        }

        // scriptv alternates key and value for every script variable.
        if (ScriptRunner.variables.size() > 0) {
            final String[] scriptVarStrings = new String[ScriptRunner.variables.size() << 1];
            final Enumeration varKeys = ScriptRunner.variables.keys();
            int varIndex = 0;
            while (varKeys.hasMoreElements()) {
                final String varKey = (String)varKeys.nextElement();
                final String varValue = (String)ScriptRunner.variables.get(varKey);
                scriptVarStrings[varIndex++] = varKey;
                scriptVarStrings[varIndex++] = varValue;
            }
            GameController.context.put("scriptv", scriptVarStrings);
        }

        GameController.context.commit();
    }
    
    /**
     * Handles one script command. intro, alert, dialog, loadmap, shop, bigmap, save, keydown,
     * backtime, confirm, loadEndCG, EndGame and effect return true. isKillAll, the task commands,
     * endmap, loadSound, addhp and unknown commands return false.
     */
    public final boolean runScript(final String command, final String[] args) {
        if ("intro".equals(command)) {
            final String title = args[0];
            final String action = args[1];
            // Uses a tx.an portrait and passes the title where dialog passes its first option.
            final Sprite portrait = Sprite.load("tx.an");
            portrait.setAction(action, 0);
            final String text = args[2];
            MessageScreen.getInstance().open(ScriptRunner.getInstance(), text, portrait, title, null);
            return true;
        }
        if ("alert".equals(command)) {
            final String text = args[0];
            AlertScreen.getInstance().show(ScriptRunner.getInstance(), text);
            return true;
        }
        if ("dialog".equals(command)) {
            final String text = args[0];
            Sprite portrait = null;
            String animName;
            // The portrait is loaded only with more than two args and a non-empty name. The
            // extension is replaced by ".an", so "npc.png" loads npc.an.
            if (args.length > 2 && (animName = args[1]).length() > 0) {
                final int dotIndex = animName.indexOf(".");
                if (dotIndex != -1) {
                    animName = animName.substring(0, dotIndex);
                }
                final String action = args[2];
                portrait = Sprite.load(animName + ".an");
                portrait.setAction(action, 0);
            }
            String firstOption = null;
            // args[3] and args[4] are optional option texts, null when absent.
            if (args.length > 3) {
                firstOption = args[3];
            }
            String secondOption = null;
            if (args.length > 4) {
                secondOption = args[4];
            }
            MessageScreen.getInstance().open(ScriptRunner.getInstance(), text, portrait, firstOption, secondOption);
            return true;
        }
        if ("loadmap".equals(command)) {
            final int dotIndex = args[0].indexOf(".");
            if (dotIndex != -1) {
                args[0] = args[0].substring(0, dotIndex);
            }
            // A load starts only when a fourth argument is "nopj"; otherwise the command just
            // returns. Example: "town.x", 50, 80, "nopj" loads town.m at (150, 80), with x raised
            // by 100.
            if (args.length > 3 && "nopj".equals(args[3])) {
                LoadingScreen.getInstance().startMapLoad(getInstance(), args[0] + ".m", Integer.parseInt(args[1]) + 100, Integer.parseInt(args[2]));
            }
            return true;
        }
        if ("shop".equals(command)) {
            return true;
        }
        if ("isKillAll".equals(command)) {
            // Stores "1" or "0" from the last update's all-clear result in the variable named by
            // args[0].
            ScriptRunner.variables.put(args[0], allClear ? "1" : "0");
        }
        else if ("acceptTask".equals(command)) {
            StageScene.tasks.addElement(Task.create(args[0]));
        }
        else if ("getTaskStatus".equals(command)) {
            // Result codes: 0 when no task has that name, 3 for an ended task, 2 when
            // Task.isComplete holds, and 1 otherwise. The first task with the name decides.
            ScriptRunner.variables.put(args[1], "0");
            for (int i = 0; i < StageScene.tasks.size(); ++i) {
                final Task task = (Task)StageScene.tasks.elementAt(i);
                if (task.name.equals(args[0])) {
                    if (task.ended) {
                        ScriptRunner.variables.put(args[1], "3");
                    }
                    else if (Task.isComplete(task)) {
                        ScriptRunner.variables.put(args[1], "2");
                    }
                    else {
                        ScriptRunner.variables.put(args[1], "1");
                    }
                    break;
                }
            }
        }
        else if ("completeTask".equals(command)) {
            for (int i = 0; i < StageScene.tasks.size(); ++i) {
                final Task task = (Task)StageScene.tasks.elementAt(i);
                if (task.name.equals(args[0])) {
                    // Only the first task with the given name is marked completed.
                    task.completed = true;
                    break;
                }
            }
        }
        else if ("endTask".equals(command)) {
            for (int i = 0; i < StageScene.tasks.size(); ++i) {
                final Task task = (Task)StageScene.tasks.elementAt(i);
                if (task.name.equals(args[0])) {
                    // Task.end is applied to the first task with the given name.
                    Task.end(task);
                    break;
                }
            }
        }
        else if ("bigmap".equals(command)) {
            final int group = Integer.parseInt(args[0]);
            final int index = Integer.parseInt(args[1]);
            // Starts a world map load for the group and index given in args[0] and args[1].
            LoadingScreen.getInstance().startWorldMapLoad(this, group, index);
            return true;
        }
        else if ("endmap".equals(command)) {
            // Marks the MapFlag found for the two numbers as done; saveGame then lists its key in
            // okmaps.
            MapFlag.find(Integer.parseInt(args[0]), Integer.parseInt(args[1])).done = true;
        }
        else if ("save".equals(command)) {
            final Sprite prompt = Sprite.load("ui_zi4.an");
            // Shows a yxcd image prompt, and menuResult handles the answer under the "save"
            // callback.
            prompt.setAction("yxcd", 0);
            StageScene.pendingCallback = "save";
            DialogManager.getInstance().showImage(this, prompt);
            return true;
        }
        else if("loadSound".equals(command)){
            return false;
        }
        else if("addhp".equals(command)){
          // Refills health to the max and returns false.
          StageScene.hero.health = StageScene.hero.maxHealth;
          return false;
      }
      else if("keydown".equals(command)){
        String value = null;
        if(args.length>1){
          value = args[1];
         }
          // args[0] is passed with args[1], or null when there is no second argument.
          ScriptRunner.getInstance().keyDown(args[0],value);
          return true;

      }
      else if("backtime".equals(command)){
        // Makes this screen current; update then runs the countdown and hands control back to the
        // runner when it ends.
        backtimeCount = Integer.parseInt(args[0]);
        current=this;
        return true;

      }else if ("confirm".equals(command)) {
            pendingCallback = "scriptConfirm";
            // Two-option dialog whose chosen index menuResult writes to the confirm variable.
            DialogManager.getInstance().show(this, args[0], new String[] { "是", "否" });
            return true;
        }
        else if ("loadEndCG".equals(command)) {
            // Starts special load 3 with this screen passed in.
            LoadingScreen.getInstance().startSpecial(this, 3);
            return true;
        }
        else if("EndGame".equals(command)){
          System.out.println("EndGame");
          // Hands off to the main menu load.
          LoadingScreen.getInstance().startMainMenuLoad(this);
          return true;
      }
        else if("effect".equals(command)){
          // Accepted and returns true with no other effect.
          return true;

      }
        return false;
    }

}
