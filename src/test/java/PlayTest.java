/*
 * Checks play: 5 toggles auto-fire and held 4 or 6 turn the radar, the first frame after time in
 * the menus does not leap ahead, a shell hitting an enemy scores and explodes, * or a centre touch
 * bombs all enemies, and landings drain the shield to game over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Harness {
    private static int bombs() {
        return (Integer) get(BunkerCanvas.class, "bombs");
    }

    @Test
    public void fiveTogglesTheAutoFireAndAHeldFourOrSixTurnsTheRadar() throws Exception {
        play(1);
        key(53);
        assertTrue(BunkerCanvas.player.autoFire);
        // Auto-fire's shell is expected in slot 39.
        assertTrue(eventually(() -> BunkerCanvas.shells[39] != null && BunkerCanvas.shells[39].active, 1000));
        key(53);
        assertFalse(BunkerCanvas.player.autoFire);
        BunkerCanvas.player.setAngle(500);
        canvas.keyPressed(52);
        Thread.sleep(200);
        canvas.keyReleased(52);
        int turned = angle(BunkerCanvas.player);
        assertTrue(turned < 500);
        canvas.keyPressed(54);
        Thread.sleep(200);
        canvas.keyReleased(54);
        assertTrue(angle(BunkerCanvas.player) > turned);
        // Once 6 is released the angle must hold still.
        turned = angle(BunkerCanvas.player);
        Thread.sleep(100);
        assertEquals(turned, angle(BunkerCanvas.player));
    }

    @Test
    public void aGameStartedAfterTimeInTheMenusRunsAtTheFrameRateFromItsFirstFrame() throws Exception {
        // Walks the menus before play so that time passes outside the game.
        key(56, 56, 56, 53, 48, 53);
        Thread.sleep(1000);
        int before = angle(BunkerCanvas.player);
        canvas.keyReleased(53);
        canvas.keyPressed(54);
        Thread.sleep(200);
        canvas.keyReleased(54);
        // Adding 1024 before the modulo keeps the turn in 0 to 1023 across the wrap, e.g. from
        // 1000 to 20 gives 44.
        int turned = (angle(BunkerCanvas.player) - before + 1024) % 1024;
        // Time spent in the menus must not be made up in a burst of turns once play begins.
        assertTrue("turned " + turned, turned < 150);
    }

    @Test
    public void aShellThatReachesAnEnemyDestroysItWithAnExplosionAndScoresItsRadiusTimesTheDifficulty()
            throws Exception {
        play(2);
        Enemy enemy = enemy();
        // A shell on the enemy's own bearing, aged radius - 3, reaches it within a few steps.
        Spark shell = new Spark(angle(enemy));
        shell.age = (Integer) get(enemy, "radius") - 3;
        BunkerCanvas.shells[1] = shell;
        assertTrue(eventually(() -> !enemy.active, 1000));
        assertFalse(shell.active);
        // On normal the score is radius × 2, e.g. a radius of 80 scores 160.
        assertEquals((Integer) get(enemy, "radius") * 2, BunkerCanvas.score);
        // The explosion comes from slot 49, the last of the pool.
        Explosion explosion = BunkerCanvas.particles[49];
        assertTrue(explosion.alive);
        assertEquals(get(enemy, "x"), get(explosion, "x"));
        assertEquals(get(enemy, "y"), get(explosion, "y"));
    }

    @Test
    public void starOrATouchOnTheCentreUseABombOnEveryEnemyAndNothingWithoutOne() throws Exception {
        play(1);
        Enemy first = enemy();
        Enemy second = enemy();
        // * bombs every active enemy at once, taking easy's 3 bombs down to 2.
        key(42);
        assertFalse(first.active || second.active);
        assertEquals(2, bombs());
        Enemy third = enemy();
        touch(GameConfig.centerX, GameConfig.centerY);
        assertFalse(third.active);
        assertEquals(1, bombs());
        set(BunkerCanvas.class, "bombs", Integer.valueOf(0));
        Enemy fourth = enemy();
        key(42);
        assertTrue(fourth.active);
        assertEquals(0, bombs());
    }

    /** Puts the enemy one step from the bunker, moving in. */
    private static void land(Enemy enemy) throws Exception {
        set(enemy, "timer", Integer.valueOf(5));
        set(enemy, "mode", Integer.valueOf(1));
        set(enemy, "radius", Integer.valueOf(11));
        // The enemy lands and is removed once its move comes.
        assertTrue(eventually(() -> !enemy.active, 1000));
    }

    @Test
    public void enemiesReachingTheBunkerDrainTheShieldUntilTheGameEnds() throws Exception {
        play(3);
        land(enemy());
        // On hard one landing costs 12 of the shield, 4 times the difficulty of 3.
        assertEquals(12, Radar.damage);
        assertEquals(7, state());
        // One more landing of 12 brings the damage to 48, which ends the game.
        Radar.damage = 36;
        land(enemy());
        assertTrue(eventually(() -> state() == 8, 1000));
    }

    @Test
    public void zeroOrTheIconEndTheGame() throws Exception {
        play(1);
        key(48);
        assertTrue(eventually(() -> state() == 8, 1000));
        home();
        play(1);
        // The icon in the top right corner ends play as 0 does.
        touch(GameConfig.screenWidth - 7, 7);
        assertTrue(eventually(() -> state() == 8, 1000));
    }
}
