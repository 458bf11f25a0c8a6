/*
 * Checks that a score passing the current level's threshold on normal earns one bomb, raises the
 * level and runs a screen flash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusTest extends Harness {
    private static boolean bombsAndLevel(int bombs, int level) throws Exception {
        return eventually(() -> (Integer) get(BunkerCanvas.class, "bombs") == bombs
            && (Integer) get(canvas, "level") == level, 1000);
    }

    @Test
    public void passingEachScoreLevelEarnsABombAndFlashesTheScreen() throws Exception {
        play(2);
        // At level 0 the threshold is 6000 × 2 + 0 + 0 = 12000, so 12001 is the first score past
        // it.
        BunkerCanvas.score = 12001;
        assertTrue(bombsAndLevel(3, 1));
        // The flash has to finish, not just start.
        assertTrue(eventually(() -> (Integer) get(canvas, "flashFrames") == 3
            && !(Boolean) get(canvas, "flashing"), 1000));
        // level 1 on normal: 6000 x 2 + 10000 x 1 + 1000 x 1 x 2
        BunkerCanvas.score = 24000;
        // Exactly 24000 must not pass the threshold, so the test waits and checks that no bomb
        // came.
        Thread.sleep(200);
        assertEquals(3, get(BunkerCanvas.class, "bombs"));
        BunkerCanvas.score = 24001;
        assertTrue(bombsAndLevel(4, 2));
    }
}
