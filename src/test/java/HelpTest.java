/*
 * Checks the help screen (state 3): its text is wrapped to the screen width, 5 turns pages round
 * back to the first, a touch turns too, and 0 or the icon go back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends Harness {
    private static int page() {
        return (Integer) get(canvas, "pageIndex");
    }

    @Test
    public void helpIsWrappedToTheScreenAndFiveOrATouchTurnThePagesRound() throws Exception {
        // 8 twice then 5 picks the third main-menu item.
        key(56, 56, 53);
        assertEquals(3, state());
        String help = get(BunkerCanvas.class, "helpText").toString();
        String shown = get(BunkerCanvas.class, "pageText").toString();
        // The wrapped page only adds line breaks; with them as spaces it equals the source text.
        assertEquals(help.replace('\n', ' '), shown.replace('\n', ' '));
        for (String line : shown.split("\n")) {
            // Lines hold at most screenWidth / 10 - 1 characters, e.g. 23 on a 240 px wide screen.
            assertTrue(line, line.length() <= GameConfig.screenWidth / 10 - 1);
        }
        int[] firstLine = new int[3];
        // Reads the pixels at x 0, 1 and 2 on row 5 into the array.
        paintOnce().getRGB(firstLine, 0, 3, 0, 5, 3, 1);
        assertEquals(0, firstLine[1] & 0xffffff);
        // Something is drawn at x 2 that differs from the black at x 1.
        assertTrue(firstLine[2] != firstLine[1]);
        int pages = 1;
        // Counts the presses of 5 until the page index wraps back to 0.
        for (key(53); page() != 0; key(53)) {
            pages++;
        }
        assertTrue(pages > 1);
        // Leaves the first page, so a touch has to move forward.
        touch(GameConfig.centerX, GameConfig.centerY);
        assertTrue(page() > 0);
        key(48);
        assertEquals(1, state());
    }

    @Test
    public void theIconGoesBack() throws Exception {
        key(56, 56, 53);
        touch(GameConfig.screenWidth - 7, 7);
        assertEquals(1, state());
    }
}
