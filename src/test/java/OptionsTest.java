import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends Harness {
    private static boolean fpsShown() {
        return (Boolean) get(canvas, "fpsShown");
    }

    /** Whether the counter's first digit shows in the top right corner of a paint of the screen. */
    private static boolean counterPainted() {
        int[] pixel = new int[1];
        for (int i = 0; i < 10; i++) {
            paintOnce().getRGB(pixel, 0, 1, GameConfig.screenWidth - 30, 6, 1, 1);
            if ((pixel[0] & 0xffffff) == 0xaaaaff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showFpsPaintsTheCounterOnEveryScreenAndIsReadBackAtTheNextStart() throws Exception {
        key(56, 56, 56, 53);
        assertEquals(4, state());
        assertFalse(counterPainted());
        key(53);
        assertTrue(fpsShown());
        // The counter shows the paints of the last whole second: headless menus paint so fast that
        // five digits run off the screen, so it is read on throttled screens.
        Thread.sleep(2100);
        assertTrue(counterPainted());
        key(48);
        assertEquals(1, state());
        play(1);
        Thread.sleep(2100);
        assertTrue(counterPainted());
        home();
        restart();
        assertTrue(fpsShown());
    }

    @Test
    public void fiveSwitchesTheCounterOffAndTheIconSavesToo() throws Exception {
        key(56, 56, 56, 53);
        key(53);
        boolean shown = fpsShown();
        key(53);
        assertEquals(!shown, fpsShown());
        touch(GameConfig.screenWidth - 7, 7);
        assertEquals(1, state());
        restart();
        assertEquals(!shown, fpsShown());
    }
}
