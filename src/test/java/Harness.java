import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts BunkerMIDlet in MicroEmulator's headless mode inside the test JVM, as a phone would, and
 * drives its canvas through the canvas's own key and pointer handlers. Surefire gives each test
 * class a JVM of its own, so each class begins with a fresh start on an empty record store.
 */
public abstract class Harness {
    static BunkerMIDlet midlet;
    static BunkerCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "BunkerMIDlet"});
        } else {
            // the host's next start of the same suite: a new MIDlet on the same record store
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (BunkerMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (BunkerCanvas) get(midlet, "canvas");
        long end = System.currentTimeMillis() + 20000;
        while (state() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        settle();
    }

    /** Goes back to the main menu from any screen but key setup: 0 leaves each of them. */
    @Before
    public void home() throws Exception {
        for (int i = 0; i < 5 && state() != 1; i++) {
            key(48);
        }
    }

    static int state() {
        return ((Integer) get(BunkerCanvas.class, "state")).intValue();
    }

    /** Presses and releases each key in turn, waiting for the screen that a key opens. */
    static void key(int... codes) throws Exception {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            settle();
        }
    }

    static void touch(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        settle();
    }

    /** Waits until the game thread has entered the loop of the current screen and set it up. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!((Boolean) get(BunkerCanvas.class, "looping")).booleanValue()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }

    /** Reads a field of an object, or a static field when the target is a class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
