/*
 * Checks the about screen: 8 then 5 from the main menu opens state 2 with the version line first,
 * 5 turns its page and a touch at the centre goes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest extends Harness {
    @Test
    public void aboutShowsTheVersionFiveTurnsToTheFirstPageAndATouchGoesBack() throws Exception {
        key(56, 53);
        assertEquals(2, state());
        // The page text is wrapped with line breaks, so they become spaces before the prefix
        // check.
        String shown = get(BunkerCanvas.class, "pageText").toString().replace('\n', ' ');
        assertTrue(shown, shown.startsWith(" Bunker v1.0.0 "));
        key(53);
        assertEquals(2, state());
        assertEquals(0, get(canvas, "pageIndex"));
        touch(GameConfig.centerX, GameConfig.centerY);
        assertEquals(1, state());
        // Opens the about screen again and leaves it with 0 instead of a touch.
        key(56, 53, 48);
        assertEquals(1, state());
    }
}
