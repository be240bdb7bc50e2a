/*
 * Carries out a screen change for a loading screen as a Runnable. By the owner's mode it enters a
 * world map node, releases the game's shared images, sprites and data tables and returns to the
 * main menu, or enters a stage at a map name and position. Each path ends by putting the next
 * screen in owner.parent, then the loaded state is set to 1. An exception is only printed, so
 * after a failure parent and loaded state keep what they had.
 */
package game;

import lhq.j2me.game.ResourceCache;
import lhq.j2me.game.ScriptRunner;
import lhq.j2me.game.Sprite;

/**
 * Loads the data for the next screen and switches to it.
 */
final class GameLoader implements Runnable {
    /**
     * Supplies the mode and map fields that steer run, and receives the next screen in its parent
     * field.
     */
    private final LoadingScreen owner;

    GameLoader(LoadingScreen loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        try {
            // Set before any work starts, so it does not mean the data is ready; the loaded state
            // of 1 at the end does.
            LoadingScreen.setLoadFinished(owner, true);
            switch (LoadingScreen.getMode(owner)) {
                // The stage is reset and the cache cleared before the world map loads, with a
                // garbage collection request and a 100 ms sleep in between.
                case 1:
                    System.out.println(1111);
                    StageScene.getInstance();
                    StageScene.reset();
                    ResourceCache.clear();
                    System.gc();
                    Thread.sleep(100);
                    WorldMapScreen.getInstance();
                    // The group and index held by the loading screen pick the node to enter.
                    WorldMapScreen.enterNode(LoadingScreen.getMapGroup(owner), LoadingScreen.getMapIndex(owner));
                    // The parent changes only after the world map has finished loading.
                    owner.parent = WorldMapScreen.getInstance();
                    break;
                // Returns to the main menu after releasing the hero, map, stage images and
                // sprites, screen sprites and images, and the static data tables; each released
                // field is set to null.
                case 2: {
                    System.out.println(2222);
                    ResourceCache.clear();
                    // Mode 2 uses StageScene.hero, uiImages, TaskScreen.images and
                    // InGameMenu.buttonImages without a null check, so these must all be set.
                    for (int i = 0; i < StageScene.hero.equipment.length; i++) {
                        StageScene.hero.equipment[i] = null;
                    }
                    StageScene.getInstance();
                    StageScene.reset();
                    Sprite.release(StageScene.hero.sprite);
                    StageScene.hero.sprite = null;
                    StageScene.hero = null;
                    // The map is disposed only when one is loaded.
                    if (StageScene.map != null) {
                        StageScene.map.dispose();
                        StageScene.map = null;
                    }
                    for (int i = 0; i < StageScene.uiImages.length; i++)
                        StageScene.uiImages[i] = null;
                    StageScene.uiImages = null;
                    Sprite.release(StageScene.hitEffect);
                    StageScene.hitEffect = null;
                    StageScene.numberImage = null;
                    Sprite.release(StageScene.digitTens);
                    StageScene.digitTens = null;
                    Sprite.release(StageScene.digitOnes);
                    StageScene.digitOnes = null;
                    Sprite.release(StageScene.comboLabel);
                    StageScene.comboLabel = null;
                    StageScene.tasks.removeAllElements();
                    if (ScriptRunner.cachedImage != null) {
                        ScriptRunner.cachedImage = null;
                    }
                    if (AlertScreen.alertImage != null) {
                        AlertScreen.alertImage = null;
                    }
                    if (MessageScreen.uiSprites != null) {
                        for (int i = 0; i < MessageScreen.uiSprites.length; i++) {
                            Sprite.release(MessageScreen.uiSprites[i]);
                            MessageScreen.uiSprites[i] = null;
                        }
                        MessageScreen.uiSprites = null;
                    }
                    Sprite.release(WorldMapScreen.mapSprite);
                    WorldMapScreen.mapSprite = null;
                    Sprite.release(WorldMapScreen.markerSprite);
                    WorldMapScreen.markerSprite = null;
                    Sprite.release(WorldMapScreen.cursorSprite);
                    WorldMapScreen.cursorSprite = null;
                    WorldMapScreen.tileImage = null;
                    if (TaskScreen.animations != null) {
                        for (int i = 0; i < TaskScreen.animations.length; i++) {
                            Sprite.release(TaskScreen.animations[i]);
                            TaskScreen.animations[i] = null;
                        }
                        TaskScreen.animations = null;
                    }
                    for (int i = 0; i < TaskScreen.images.length; i++) {
                        TaskScreen.images[i] = null;
                    }
                    TaskScreen.images = null;
                    if (InGameMenu.uiSprite != null) {
                        Sprite.release(InGameMenu.uiSprite);
                        InGameMenu.uiSprite = null;
                    }
                    for (int i = 0; i < InGameMenu.buttonImages.length; i++) {
                        InGameMenu.buttonImages[i] = null;
                    }
                    InGameMenu.buttonImages = null;
                    if (InGameMenu.uiSprite != null) {
                        Sprite.release(InGameMenu.uiSprite);
                        InGameMenu.uiSprite = null;
                        InGameMenu.uiSprite = null;
                    }
                    ItemData.items = null;
                    MapFlag.table = null;
                    Task.templates = null;
                    Equipment.values = null;
                    // ResourceCache.clear runs both at the start and at the end of this mode.
                    ResourceCache.clear();
                    System.gc();
                    Thread.sleep(100);
                    owner.parent = MainMenuScreen.getInstance();
                    break;
                }
                // Any other mode enters the stage named by the loading screen at its x and y, and
                // the stage becomes the next screen.
                default:
                    System.out.println(3333);
                    StageScene.getInstance()
                            .enterStage(LoadingScreen.getMapName(owner),
                                    LoadingScreen.getMapX(owner),
                                    LoadingScreen.getMapY(owner));
                    owner.parent = StageScene.getInstance();
                    break;
            }
            // Reached only when the chosen branch finished without an exception.
            LoadingScreen.setLoadedState(owner, 1);
            System.out.println("--------------------------------");
            System.out.println("loadEnd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
