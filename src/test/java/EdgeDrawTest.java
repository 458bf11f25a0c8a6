import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MicroEmulator throws for any pixel drawn off the image, where a phone clips it. */
public class EdgeDrawTest extends Harness {
    @Test
    public void aboutTextPaints() throws Exception {
        key(56, 53);
        assertEquals(2, state());
        paintOnce();
    }

    @Test
    public void enemyOnTheRimAtTheRightEdgePaints() throws Exception {
        play(1);
        Enemy enemy = enemy();
        set(enemy, "angle", Integer.valueOf(0));
        set(enemy, "radius", Integer.valueOf(GameConfig.radius));
        set(enemy, "x", Integer.valueOf(GameConfig.centerX - 4 + GameConfig.radius));
        set(enemy, "y", Integer.valueOf(GameConfig.centerY - 4));
        paintOnce();
    }
}
