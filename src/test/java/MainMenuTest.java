/*
 * Checks the main menu: 2 and 8 move between items 1 and 5 and stop at the ends, 5 or a touch
 * opens the highlighted screen, and quit, 0 or the icon end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainMenuTest extends Harness {
    private static int selected() {
        return (Integer) get(canvas, "selected");
    }

    @Test
    public void eightAndTwoMoveBetweenStartAndQuitAndFiveOpensTheHighlightedScreen() throws Exception {
        // 2 at the first item keeps it at 1 rather than wrapping.
        key(50);
        assertEquals(1, selected());
        key(56, 56, 56, 56, 56);
        assertEquals(5, selected());
        key(50, 50, 50, 50, 50);
        assertEquals(1, selected());
        // The screens items 1 to 4 open: difficulty, about, help and options; item 5, quit, is
        // checked apart.
        int[] screens = {6, 2, 3, 4};
        for (int item = 0; item < screens.length; item++) {
            for (int i = 0; i < item; i++) {
                key(56);
            }
            key(53);
            assertEquals(screens[item], state());
            key(48);
            assertEquals(1, state());
        }
    }

    @Test
    public void aTouchOnAnItemOpensIt() throws Exception {
        // The press lands just above the centre, on the help item.
        touch(GameConfig.centerX, GameConfig.centerY - 1);
        assertEquals(3, state());
    }

    /**
     * The game thread must end and the MIDlet must drop its canvas; start then runs a fresh MIDlet
     * so the next case begins at the main menu.
     */
    private static void assertEnded() throws Exception {
        ((Thread) get(canvas, "thread")).join(5000);
        assertFalse(((Thread) get(canvas, "thread")).isAlive());
        assertNull(get(midlet, "canvas"));
        start();
    }

    @Test
    public void quitZeroAndTheIconEndTheMidlet() throws Exception {
        // Four presses of 8 reach quit, the last item.
        key(56, 56, 56, 56, 53);
        assertEnded();
        key(48);
        assertEnded();
        touch(GameConfig.screenWidth - 7, 7);
        assertEnded();
    }
}
