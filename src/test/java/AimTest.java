import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AimTest extends Harness {
    private static int radarAngle() {
        return ((Integer) get(BunkerCanvas.player, "angle")).intValue();
    }

    /** Waits for an active shell flying at the angle. */
    private static boolean shellAt(int angle) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (Spark shell : BunkerCanvas.shells) {
                if (shell != null && shell.active && shell.angle == angle) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void touchAndDragAimTheRadarAndTheHeldTouchFires() throws Exception {
        key(53, 53);
        assertEquals(7, state());
        int x = GameConfig.centerX, y = GameConfig.centerY;
        canvas.pointerPressed(x + 30, y + 40);
        assertEquals(151, radarAngle());
        assertTrue(shellAt(151));
        canvas.pointerDragged(x - 30, y - 40);
        assertEquals(664, radarAngle());
        assertTrue(shellAt(664));
        canvas.pointerReleased(x - 30, y - 40);
    }

    @Test
    public void fastAtan2StaysWithin1e5RadiansAllRoundAndHasNoAngleAtTheOrigin() {
        for (int i = 0; i < 4096; i++) {
            double a = Math.PI * (i - 2048) / 2048, x = 50 * Math.cos(a), y = 50 * Math.sin(a);
            assertEquals("at " + a, Math.atan2(y, x), FastMath.atan2(y, x), 1e-5);
        }
        assertTrue(Double.isNaN(FastMath.atan2(0, 0)));
    }
}
