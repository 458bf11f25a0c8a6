/**
 * Values shared by the canvas and the game objects. BunkerCanvas sets the screen geometry once at
 * start and the difficulty values each time play begins.
 */
public final class GameConfig {
    public static long totalMemory;
    public static int screenWidth;
    public static int screenHeight;
    /** The play circle's radius: enemies appear on its rim, where shells end. */
    public static int radius;
    public static int centerX;
    public static int centerY;
    public static int spawnPeriod;
    /** 1 easy to 4 insane: multiplies the score and the shield damage; 4 makes enemies flicker. */
    public static int difficulty;
    public static int spawnWindow;
    public static int spawnDelay;
    /** The length of BunkerCanvas.enemies. */
    public static final int MAX_ENEMIES = 100;
    /** Milliseconds between two moves of one enemy. */
    public static final int GameSpeed = 50;
    /** Milliseconds between two sprite swaps on insane. */
    public static final int flickerSpeed = 100;
}
