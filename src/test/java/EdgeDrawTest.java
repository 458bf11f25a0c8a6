import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** MicroEmulator throws for any pixel drawn off the image, where a phone clips it. */
public class EdgeDrawTest extends Harness {
    private static void paintOnce() {
        canvas.paint(Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics());
    }

    @Test
    public void aboutTextPaints() throws Exception {
        key(56, 53);
        assertEquals(2, state());
        paintOnce();
    }

    @Test
    public void enemyOnTheRimAtTheRightEdgePaints() throws Exception {
        key(53, 53);
        assertEquals(7, state());
        long end = System.currentTimeMillis() + 5000;
        while (BunkerCanvas.enemies[99] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Enemy enemy = BunkerCanvas.enemies[99];
        set(enemy, "angle", Integer.valueOf(0));
        set(enemy, "radius", Integer.valueOf(GameConfig.radius));
        set(enemy, "x", Integer.valueOf(GameConfig.centerX - 4 + GameConfig.radius));
        set(enemy, "y", Integer.valueOf(GameConfig.centerY - 4));
        paintOnce();
    }
}
