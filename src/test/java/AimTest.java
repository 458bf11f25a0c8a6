/*
 * Checks that the pointer aims the radar and fires while held, and that FastMath.atan2 tracks
 * Math.atan2 all round the circle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AimTest extends Harness {
    /** Waits for an active shell flying at the angle. */
    private static boolean shellAt(int angle) throws Exception {
        // Polls the whole shell array for up to 3 s, skipping empty slots.
        return eventually(() -> {
            for (Spark shell : BunkerCanvas.shells) {
                if (shell != null && shell.active && shell.angle == angle) {
                    return true;
                }
            }
            return false;
        }, 3000);
    }

    @Test
    public void touchAndDragAimTheRadarAndTheHeldTouchFires() throws Exception {
        play(1);
        int x = GameConfig.centerX, y = GameConfig.centerY;
        // The press lands below and right of the centre; holding it down is what makes a shell
        // fly.
        canvas.pointerPressed(x + 30, y + 40);
        assertEquals(151, angle(BunkerCanvas.player));
        assertTrue(shellAt(151));
        // Dragging to the point opposite through the centre re-aims the radar without a new press.
        canvas.pointerDragged(x - 30, y - 40);
        assertEquals(664, angle(BunkerCanvas.player));
        assertTrue(shellAt(664));
        canvas.pointerReleased(x - 30, y - 40);
    }

    @Test
    public void fastAtan2StaysWithin1e5RadiansAllRoundAndHasNoAngleAtTheOrigin() {
        for (int i = 0; i < 4096; i++) {
            // 4096 angles from -π up to just under π, on a circle of radius 50.
            double a = Math.PI * (i - 2048) / 2048, x = 50 * Math.cos(a), y = 50 * Math.sin(a);
            assertEquals("at " + a, Math.atan2(y, x), FastMath.atan2(y, x), 1e-5);
        }
        // Math.atan2(0, 0) gives 0, so this is where the two are meant to differ.
        assertTrue(Double.isNaN(FastMath.atan2(0, 0)));
    }
}
