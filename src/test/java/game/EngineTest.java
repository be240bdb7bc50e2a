/*
 * Unit tests of the engine parts the game is built on, run inside the emulator: sprite actions,
 * box collision, the record store behind GameContext, the XML reader and the script runner. Most
 * of them load resources directly instead of going through a stage. The script test makes a bare
 * Screen current and steps it, so it pauses the game loop first.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.GameMap;
import lhq.j2me.game.GameContext;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptRunner;
import lhq.j2me.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class EngineTest extends GameCase {
    @Test
    public void spriteActionsLoopQueueFreezeAndIgnoreUnknownNames() {
        Sprite logo = Sprite.load("logo.an");
        // The "logo" action is played with a loop count of 2: fifteen calls leave it unfinished,
        // thirty finish it and hold it on frame 14.
        logo.setAction("logo", 2);
        for (int i = 0; i < 15; i++) {
            logo.nextFrame();
        }
        assertFalse(logo.isActionDone());
        for (int i = 0; i < 15; i++) {
            logo.nextFrame();
        }
        assertTrue(logo.isActionDone());
        assertEquals(14, logo.getFrame());
        // An unknown action name leaves the current action as it was.
        logo.setAction("nothing", 0);
        assertEquals(logo.findAction("logo"), logo.getAction());

        Sprite ui = Sprite.load("ui.an");
        ui.setAction("7", 1);
        // "lianji" is queued behind "7", and a freeze of 2 keeps "7" for two more calls before the
        // third call switches to the queued action, which needs one more call to finish.
        ui.queueAction(ui.findAction("lianji"), 1);
        ui.setFreeze(2);
        ui.nextFrame();
        ui.nextFrame();
        assertEquals(ui.findAction("7"), ui.getAction());
        ui.nextFrame();
        assertEquals(ui.findAction("lianji"), ui.getAction());
        assertFalse(ui.isActionDone());
        ui.nextFrame();
        assertTrue(ui.isActionDone());
    }

    @Test
    public void collidesMirrorsAFlippedSpritesBoxesAndGivesTheOverlap() {
        Sprite a = Sprite.load("box.an");
        Sprite b = Sprite.load("box.an");
        a.x = 100;
        a.y = 100;
        b.x = 80;
        b.y = 100;
        int[] out = new int[4];
        // Sprite a sits 20 px right of b: box 1 of a does not meet box 2 of b unflipped, but
        // mirrored it does, and the overlap x 80, y 100, w 10, h 4 is written to out.
        assertFalse(Sprite.collides(a, 1, b, 2, out));
        a.flipped = true;
        assertTrue(Sprite.collides(a, 1, b, 2, out));
        assertArrayEquals(new int[] { 80, 100, 10, 4 }, out);
        // A null sprite gives no collision instead of failing.
        assertFalse(Sprite.collides(a, 1, null, 2, out));
    }

    @Test
    public void gameContextKeepsNothingUntilCommitAndReadsItBack() {
        // Two GameContext objects with the same name share one store; put() alone writes nothing a
        // new object can see, until commit().
        GameContext store = new GameContext("EngineTest");
        store.put("map", "stage1.m");
        store.put("heromsg", new int[] { 3, 4 });
        store.put("okmaps", new String[] { "1_0", "1_1" });
        assertNull(new GameContext("EngineTest").getString("map"));
        store.commit();
        GameContext again = new GameContext("EngineTest");
        assertEquals("stage1.m", again.getString("map"));
        assertArrayEquals(new int[] { 3, 4 }, again.getIntArray("heromsg"));
        assertArrayEquals(new String[] { "1_0", "1_1" }, again.getStringArray("okmaps"));
        // A key that was never put reads back as null.
        assertNull(again.getIntArray("daoju"));
    }

    @Test
    public void xmlReaderFindsWholeElementNamesAndMissingAttributesAreNull() throws Exception {
        XmlReader reader = new XmlReader("/help.txt");
        // "hel" does not match the "help" element, since names must match in full; there is only
        // one "help" element, so a second search returns false.
        assertFalse(reader.nextElement("hel"));
        assertTrue(reader.nextElement("help"));
        assertNull(reader.getAttribute("value"));
        assertFalse(reader.nextElement("help"));
    }

    @Test
    public void scriptSetsBranchesYieldsAndGoesOnWhenCurrentAgain() throws Exception {
        pauseLoop();
        final String[][] called = new String[1][];
        // This screen records the args of each script command it is handed and returns true only
        // for "yield", which makes the runner stop for the frame.
        Screen stage = new Screen() {
            public boolean runScript(String command, String[] args) {
                called[0] = args;
                return "yield".equals(command);
            }
        };
        stage.enter(null);
        ScriptRunner.getInstance().setMap(new GameMap("script.m"), stage);
        ScriptRunner.getInstance().run(stage, 5);
        // The first frame sets r by branching, passes ("x", "y") to the screen, then yields before
        // "after" is set, with the runner still current.
        step(1);
        assertArrayEquals(new String[] { "x", "y" }, called[0]);
        assertEquals("inner", ScriptRunner.variables.get("r"));
        assertNull(ScriptRunner.variables.get("after"));
        assertSame(ScriptRunner.getInstance(), Screen.current);
        // The next frame goes on after the yield, sets after to "1" and gives control back to the
        // stage.
        step(1);
        assertEquals("1", ScriptRunner.variables.get("after"));
        assertSame(stage, Screen.current);
    }
}
