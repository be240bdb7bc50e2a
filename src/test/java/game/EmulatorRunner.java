package game;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game once in MicroEmulator's headless device (each test class has a JVM of its own)
 * and runs the test class loaded by the game's own MIDlet class loader, so that its tests see the
 * running game's statics. JUnit and the MIDlet bridge stay the emulator's own classes.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader;

    public EmulatorRunner(Class test) throws Exception {
        super(reload(test));
    }

    private static synchronized Class reload(Class test) throws Exception {
        if (loader == null) {
            Headless.main(new String[] { "--rms", "memory", "--logCallLocation", "false",
                    "--appclasspath", "target/classes:target/test-classes", "--resizableDevice", "360", "640", "game.main" });
            while (MIDletBridge.getCurrentMIDlet() == null) {
                Thread.sleep(50);
            }
            loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            String[] names = { "org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith",
                    "org.microemu.MIDletBridge", "org.microemu.MIDletAccess" };
            for (int i = 0; i < names.length; i++) {
                loader.disableClassPreporcessing(names[i]);
            }
        }
        return loader.loadClass(test.getName());
    }
}
