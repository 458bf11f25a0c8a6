/*
 * Checks the game-over screen (state 8): a higher score is stored and shown and survives a
 * restart, its text fades in to full alpha, and 0 or a touch on the text leaves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest extends Harness {
    /**
     * Starts an easy game, forces the score, ends play with 0 and waits for the game-over screen.
     */
    private static void gameOver(int score) throws Exception {
        play(1);
        BunkerCanvas.score = score;
        key(48);
        assertTrue(eventually(() -> state() == 8, 1000));
    }

    @Test
    public void aNewHighScoreIsSavedShownOnTheMainMenuAndReadBackAtTheNextStart() throws Exception {
        gameOver(4321);
        key(53);
        assertEquals(1, state());
        // The main menu shows the high score zero-padded to six digits.
        assertTrue(eventually(() -> "004321".equals(get(BunkerCanvas.class, "textBuffer").toString()), 1000));
        // A lower score must leave the stored 4321 in place.
        gameOver(100);
        key(53);
        assertEquals(4321, get(canvas, "highScore"));
        // A new MIDlet on the same record store must read 4321 back.
        restart();
        assertEquals(4321, get(canvas, "highScore"));
    }

    @Test
    public void theGameOverTextFadesInToFullAlphaAndStays() throws Exception {
        gameOver(0);
        BitmapFont text = ((BitmapFont[]) get(canvas, "menuItems"))[10];
        // Alpha is the top byte of the ARGB colour, so full is 0xff.
        assertTrue(eventually(() -> text.effect == 1 && text.done && alpha(text) == 0xff, 5000));
        // After the effect ends, the alpha must not drop or restart.
        Thread.sleep(200);
        assertEquals(0xff, alpha(text));
    }

    private static int alpha(BitmapFont text) {
        return (Integer) get(text, "color") >>> 24;
    }

    @Test
    public void zeroOrATouchOnTheTextGoBack() throws Exception {
        gameOver(0);
        key(48);
        assertEquals(1, state());
        gameOver(0);
        // The game-over text sits 25 px above the centre.
        touch(GameConfig.centerX, GameConfig.centerY - 25);
        assertEquals(1, state());
    }
}
