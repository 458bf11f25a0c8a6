/*
 * After start the state is the main menu, with the explosion pool filled in slots 1 to 49 and slot
 * 0 left empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest extends Harness {
    @Test
    public void loadingScreenFillsTheExplosionPoolAndOpensTheMainMenu() {
        assertEquals(1, state());
        assertNull(BunkerCanvas.particles[0]);
        for (int i = 1; i < 50; i++) {
            assertNotNull("slot " + i, BunkerCanvas.particles[i]);
        }
    }
}
