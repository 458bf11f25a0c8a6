/*
 * Checks that the host pausing the MIDlet freezes an enemy and a shell in mid-flight while play
 * stays on, and that starting it again lets both move on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest extends Harness {
    /** Where the enemy and the shell stand: the enemy's corner, radius and angle, and the shell's age. */
    private static String where(Enemy enemy, Spark shell) {
        return get(enemy, "x") + "," + get(enemy, "y") + "," + get(enemy, "radius") + "," + angle(enemy)
            + " " + shell.age;
    }

    @Test
    public void pausingStopsEnemiesAndShellsAndStartingResumesThem() throws Exception {
        play(1);
        Enemy enemy = enemy();
        // 512 is half of the 1024 steps, masked back into 0 to 1023, so the shell flies away from
        // the enemy and neither is removed.
        BunkerCanvas.player.setAngle(angle(enemy) + 512 & 1023);
        // 5 turns auto-fire on and off again, leaving one shell in flight.
        key(53, 53);
        Spark shell = BunkerCanvas.shells[39];
        assertTrue(shell.active);
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        // Called the way the emulator host pauses an app.
        host.pauseApp();
        // Gives the frame under way time to end before the snapshot.
        Thread.sleep(100);
        String paused = where(enemy, shell);
        // 500 ms covers ten enemy moves at GameSpeed, so any movement would show.
        Thread.sleep(500);
        assertEquals(paused, where(enemy, shell));
        host.startApp();
        assertTrue(eventually(() -> !paused.equals(where(enemy, shell)), 1000));
        assertEquals(7, state());
    }
}
