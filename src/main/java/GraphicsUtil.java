import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

	public static MersenneTwister random;
	private static boolean nativeDrawOk = true;
	
	GraphicsUtil() {
		// Each instance reseeds the shared generator; the millisecond clock is cut to its low 32
		// bits.
		random = new MersenneTwister((int)System.currentTimeMillis());
		new EnemySprites();
	}
	
	//rounds to the nearest integer, halves go up
	public static int round(double  d) {
		// For example, 2.5 gives 3 and -2.5 gives -2.
		return (int)Math.floor(d + 0.5);
	}
	
	public static boolean nextBoolean() {
		if (random.nextInt(0, 1) == 1) return true;
		return false;
	}
	
	public static final int min(int x, int y) {
		return x <= y ? x : y;
	}

	private static int abs(int x) {
		return x >= 0 ? x : -x; 
	}
	
	//sum of the squared deltas
	public static final int squaredDistance(int xPos1, int yPos1, int xPos2, int yPos2) {			
		return abs((xPos2 - xPos1) * (xPos2 - xPos1)) + abs((yPos2 - yPos1) * (yPos2 - yPos1));
	}


	public static final void replaceNonZero(int[] array, int replacement) {
		
		for (int i = 0; i < array.length; i++) {
			
			if (array[i] != 0) array[i] = replacement;
			
		}
		
	}
	
	//alpha is always processed; images past an edge fall back to clamping at it if the device rejects them
	public static void drawRGBSafe(Graphics g, int rgbData[], int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		int xx = x;
		int yy = y;
		if (x >= 0 && y >= 0 && x + width <= GameConfig.screenWidth && y + height <= GameConfig.screenHeight) {
			g.drawRGB(rgbData, offset, scanlength, x, y, width, height, true);
			return;
		}
		
		// After the first failure this stays false for the rest of the run, so later
		// draws past an edge go straight to clamping.
		if (nativeDrawOk) {
			try {
				g.drawRGB(rgbData, offset, scanlength, x, y, width, height, true);
				return;
			} catch (RuntimeException e) {
				nativeDrawOk = false;
				System.out.println("NegativeOffsets: Changing to alternative method.");
			}
		}
		// The offset is not advanced, so the image is moved to the edge rather than cropped.
		if (x < 0) xx = 0;
		if (y < 0) yy = 0;
		if (x + width > GameConfig.screenWidth) xx = GameConfig.screenWidth - width;
		if (y + height > GameConfig.screenHeight) yy = GameConfig.screenHeight - height;

		g.drawRGB(rgbData, offset, scanlength, xx, yy, width, height, true);
	}
}
