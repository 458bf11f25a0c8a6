/*
 * Checks the difficulty menu (state 6): 2 and 8 stop at its ends, 5 starts play with that level's
 * bombs, and 0 or the icon return.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DifficultyTest extends Harness {
    @Test
    public void eightAndTwoPickTheLevelAndFiveStartsPlayWithItsBombs() throws Exception {
        key(53);
        assertEquals(6, state());
        // Selected stays at 6, the first difficulty item, rather than wrapping.
        key(50);
        assertEquals(6, get(canvas, "selected"));
        // Four presses of 8 from easy stop at 9, insane.
        key(56, 56, 56, 56);
        assertEquals(9, get(canvas, "selected"));
        key(53);
        assertEquals(7, state());
        assertEquals(4, GameConfig.difficulty);
        // Insane starts with no bombs; easy, checked below, starts with 3.
        assertEquals(0, get(BunkerCanvas.class, "bombs"));
        home();
        play(1);
        assertEquals(1, GameConfig.difficulty);
        assertEquals(3, get(BunkerCanvas.class, "bombs"));
    }

    @Test
    public void zeroOrTheIconGoBackToTheMainMenu() throws Exception {
        key(53, 48);
        assertEquals(1, state());
        key(53);
        // The icon sits 7 px in from the top right corner.
        touch(GameConfig.screenWidth - 7, 7);
        assertEquals(1, state());
    }
}
