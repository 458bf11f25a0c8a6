/*
 * Checks key setup (state 9): seven keys pressed in turn are stored, reloaded at the next start,
 * and then act as the keypad's moves, fire, bomb and back on the menus and in play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class KeysTest extends Harness {
    /**
     * Codes this test assigns to the seven actions, in the order key setup asks for them; 35 is
     * the # key.
     */
    private static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, BOMB = 35, BACK = -6;

    @Test
    public void definedKeysAreSavedAndActAsTheKeypad() throws Exception {
        // Opens options (8, 8, 8, 5), then its second item, key setup.
        key(56, 56, 56, 53, 56, 53);
        assertEquals(9, state());
        int[] keys = {LEFT, RIGHT, UP, DOWN, FIRE, BOMB, BACK};
        // The seventh key finishes setup and returns to options.
        key(keys);
        assertEquals(4, state());
        key(48);
        assertEquals(1, state());
        int[] codes = (int[]) get(BunkerCanvas.class, "keyCodes");
        // The restart's load has to refill this same static array, since the check below reads the
        // reference taken before it.
        Arrays.fill(codes, 0);
        restart();
        assertArrayEquals(keys, codes);

        // DOWN acts as 8, moving selection from 1 to 2.
        key(DOWN);
        assertEquals(2, get(canvas, "selected"));
        key(UP, FIRE);
        assertEquals(6, state());
        key(BACK);
        assertEquals(1, state());
        // FIRE starts the difficulty menu, then easy play.
        key(FIRE, FIRE);
        assertEquals(7, state());
        // 500 of the 1024 steps leaves room to turn either way without wrapping.
        BunkerCanvas.player.setAngle(500);
        canvas.keyPressed(LEFT);
        Thread.sleep(100);
        canvas.keyReleased(LEFT);
        int turned = angle(BunkerCanvas.player);
        assertTrue(turned < 500);
        canvas.keyPressed(RIGHT);
        Thread.sleep(100);
        canvas.keyReleased(RIGHT);
        assertTrue(angle(BunkerCanvas.player) > turned);
        // BOMB acts as *, using one of easy's 3 bombs.
        key(BOMB);
        assertEquals(2, get(BunkerCanvas.class, "bombs"));
        key(BACK);
        assertTrue(eventually(() -> state() == 8, 1000));
    }
}
