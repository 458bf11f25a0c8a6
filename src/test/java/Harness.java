import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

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
            // the host's next start of the suite: a new MIDlet on the same record store
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (BunkerMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (BunkerCanvas) get(midlet, "canvas");
        eventually(() -> state() == 1, 20000);
        settle();
    }

    /** Quits from the main menu with 0, then starts again. */
    static void restart() throws Exception {
        key(48);
        start();
    }

    /** Goes back to the main menu from any screen but key setup: 0 leaves each of them. */
    @Before
    public void home() throws Exception {
        for (int i = 0; i < 5 && state() != 1; i++) {
            key(48);
        }
    }

    /** From the main menu: start, the difficulty (1 easy to 4 insane), and play. */
    static void play(int difficulty) throws Exception {
        key(53);
        for (int i = 1; i < difficulty; i++) {
            key(56);
        }
        key(53);
    }

    /** Has the game spawn an enemy now, and returns it. */
    static Enemy enemy() throws Exception {
        boolean[] before = new boolean[100];
        for (int i = 0; i < 100; i++) {
            before[i] = BunkerCanvas.enemies[i] != null && BunkerCanvas.enemies[i].active;
        }
        set(canvas, "lastEnemySpawn", Long.valueOf(0));
        eventually(() -> (Long) get(canvas, "lastEnemySpawn") != 0, 5000);
        for (int i = 99; i >= 0; i--) {
            if (BunkerCanvas.enemies[i] != null && BunkerCanvas.enemies[i].active && !before[i]) {
                return BunkerCanvas.enemies[i];
            }
        }
        throw new AssertionError("no enemy spawned");
    }

    static int state() {
        return (Integer) get(BunkerCanvas.class, "state");
    }

    static int angle(Object radarOrEnemy) {
        return (Integer) get(radarOrEnemy, "angle");
    }

    /** Paints the canvas into an image of the screen's size. */
    static Image paintOnce() {
        Image screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        canvas.paint(screen.getGraphics());
        return screen;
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

    /** Waits until the game thread runs the loop of the current screen, or has ended. */
    static void settle() throws Exception {
        Thread game = (Thread) get(canvas, "thread");
        eventually(() -> (Boolean) get(BunkerCanvas.class, "looping") || !game.isAlive(), 5000);
        Thread.sleep(200);
    }

    /** Waits up to the time given for the condition, and tells whether it came. */
    static boolean eventually(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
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
