import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main game canvas
 */
public final class BunkerCanvas extends GameCanvas implements Runnable {
    // FPS timing variables
    private long      lastSecond;
    private int       frameCount;
    private boolean   running;
    private static boolean looping;
    /**
     * Screen numbers: 0 loading, 1 main menu, 2 about, 3 help, 4 options, 6 difficulty, 7 play, 8
     * game over, 9 key setup. Input handlers change state and clear looping so that run() leaves
     * the current screen loop.
     */
    private static int state = 0;
    private BunkerMIDlet  midlet;
    private volatile Thread  thread = null;
    private Image     buffer;
    private Graphics  bufferGraphics;

    // Input states
    private static boolean[] keysHeld = new boolean[3];
    public static boolean paused = false;

    // Sine lookup table for rotation
    public static int[] sinTable;

    /**
	* Objects
	*/
    public static Enemy[] enemies;
    public static Spark[] shells;
    public static Explosion[]  particles;
    /**
     * digitPixels holds ten 7 × 10 glyphs (700 ints). hiPixels is 15 × 10, smartbombPixels 12 × 8
     * and iconPixels 15 × 15. These sizes match both the drawRGB calls and the fixed read counts.
     */
    private static int[] digitPixels = new int[700];
    private static int[] fpsDigitPixels = new int[700];
    private static int[] hiPixels = new int[150];
    private static int[] smartbombPixels = new int[96];

    // Text buffers
    private static StringBuffer textBuffer;
    private static StringBuffer fpsBuffer;
    private static StringBuffer pageText;

    public static int score;
    private int highScore;
    private static int bombs;
    private int level;
    public static Radar  player;
    private long lastEnemySpawn = 0;
    private long lastDestroyedCount = 0;
    private int[] shieldColors = { -866822827, -866822827, -872371712, -872371712 };
    private int[] menuColors = { -16776961, -5635875, -16733509, -5635943, -16733594 };
    private static int[] iconPixels = new int[225];
    private BitmapFont[] menuItems;
    private boolean flashing;
    private int flashFrames;
    private int selected = 0;
    private int loadProgress = 0;
    /**
     * Seven codes in the order left, right, up, down, fire, bomb, back. They stay zero until a
     * record is loaded or keys are defined.
     */
    private static int[] keyCodes = new int[7];
    private static int keyIndex;
    private static StringBuffer helpText;
    private int pageIndex;
    private int lastPage;
    private boolean fpsShown;

    /**
	* Constructor
	*
	* @param m parent BunkerMIDlet
	*/
    public BunkerCanvas(BunkerMIDlet m) {
        // Key events are delivered to the canvas
        super(false);

        // Store reference to the parent MIDlet
        midlet = m;

        // Set the title based on version from manifest
        setTitle("Bunker v" + midlet.getAppProperty("MIDlet-Version"));

        // Switched before any size is read, so the back buffer and the GameConfig sizes use the
        // full-screen area.
        setFullScreenMode(true);
        // Enable double buffering by setting up a back buffer image
        buffer = Image.createImage( getWidth(), getHeight() );
        // Get the graphics context of the buffer image for drawing operations
        bufferGraphics = buffer.getGraphics();

        // Query available memory
        GameConfig.totalMemory = Runtime.getRuntime().totalMemory();
        Runtime.getRuntime().freeMemory();

        // Get the screen dimensions
        GameConfig.screenWidth = getWidth();
        GameConfig.screenHeight = getHeight();

        // Output screen dimensions for debugging
        System.out.println(
            new StringBuffer()
                    .append("W:")
                    .append(GameConfig.screenWidth)
                    .append(" H:")
                    .append(GameConfig.screenHeight)
                    .toString()
            );

        /**
		* Pre-calculate sine values for fast table lookup
		*/
        sinTable = new int[ 1024 ];
        // 1024 steps make a full turn, so index 256 is a quarter turn and & 1023 wraps any index.
        // Values are sine scaled by 1024: sinTable[256] = 1024 and sinTable[768] = -1024. Callers
        // multiply first and then divide by 1024.
        for ( int i = 0; i < 1024; i++ ) {
            double angle = 2.0 * Math.PI * i / 1024;

            // Get the sine value, scale it by 1024 and round to get the integer value
            sinTable[i] = GraphicsUtil.round(Math.sin(angle) * 1024.0);
        }

        // Calculate game area dimensions
        GameConfig.radius = GraphicsUtil.min(GameConfig.screenWidth, GameConfig.screenHeight) / 2;
        GameConfig.centerX = GameConfig.screenWidth / 2;
        GameConfig.centerY = GameConfig.screenHeight / 2;

        // Create the utility instance
        new GraphicsUtil();

        // Initialize enemy array
        enemies = new Enemy[GameConfig.MAX_ENEMIES];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }

        // Create player radar
        player = new Radar();

        // Initialize projectile array
        shells = new Spark[40];
        for (int i = 0; i < shells.length; i++) {
            shells[i] = null;
        }

        // Initialize particle effects array
        particles = new Explosion[50];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = null;
        }

        /**
		* Load game resources
		*/
        try {
            // Load digit pixels (for score display)
            InputStream is = getClass().getResourceAsStream("/numbers.rgb");

            DataInputStream stream = new DataInputStream(is);
            for (int i = 0; i < digitPixels.length; i++) {
                digitPixels[i] = stream.readInt();
            }
            is.close();

            // Load smartbomb icon pixels
            is = getClass().getResourceAsStream("/smartbomb.rgb");

            stream = new DataInputStream(is);
            for (int i = 0; i < smartbombPixels.length; i++) {
                smartbombPixels[i] = stream.readInt();
            }
            is.close();

            // Load high score label pixels
            is = getClass().getResourceAsStream("/hi.rgb");
            stream = new DataInputStream(is);
            for (int i = 0; i < hiPixels.length; i++) {
                hiPixels[i] = stream.readInt();
            }
            is.close();

            // Load close icon pixels
            is = getClass().getResourceAsStream("/x.rgb");
            stream = new DataInputStream(is);
            for (int i = 0; i < iconPixels.length; i++) {
                iconPixels[i] = stream.readInt();
            }
            is.close();

            // Each byte becomes one char, so help.txt is read as single-byte text.
            helpText = new StringBuffer("");
            is = getClass().getResourceAsStream("/help.txt");

            int inChar;
            while ((inChar = is.read()) != -1) {
                helpText.append((char) inChar);
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to load data. " + e);
        }

        // Make color copies for different rendering contexts
        System.arraycopy(digitPixels, 0, fpsDigitPixels, 0, digitPixels.length);
        GraphicsUtil.replaceNonZero(fpsDigitPixels, -5592321);
        GraphicsUtil.replaceNonZero(digitPixels, -293568384);
        GraphicsUtil.replaceNonZero(hiPixels, -8355712);
        GraphicsUtil.replaceNonZero(smartbombPixels, -8355712);
        GraphicsUtil.replaceNonZero(iconPixels, 872415231);

        // Initialize text buffers
        textBuffer = new StringBuffer("");
        fpsBuffer = new StringBuffer("");
        pageText = new StringBuffer("");

        // Initialize game state
        score = 0;
        level = 0;
        bombs = 0;

        /**
		* Create and position menu items
		*/
        menuItems = new BitmapFont[16];

        // Main menu items
        menuItems[0] = new BitmapFont(
            GameConfig.centerX - 30, 
            GameConfig.centerY - 5, 
            "bunker"
            );
        menuItems[1] = new BitmapFont(
            GameConfig.centerX - 25, 
            GameConfig.centerY - 30, 
            "start"
            );
        menuItems[2] = new BitmapFont(
            GameConfig.centerX - 25, 
            GameConfig.centerY - 18, 
            "about"
            );
        menuItems[3] = new BitmapFont(
            GameConfig.centerX - 20, 
            GameConfig.centerY - 6,  
            "help"
            );
        menuItems[4] = new BitmapFont(
            GameConfig.centerX - 35, 
            GameConfig.centerY + 6, 
            "options"
            );
        menuItems[5] = new BitmapFont(
            GameConfig.centerX - 20, 
            GameConfig.centerY + 18, 
            "quit"
            );

        // Difficulty menu items
        menuItems[6] = new BitmapFont(
            GameConfig.centerX - 20, 
            GameConfig.centerY - 30, 
            "easy"
            );
        menuItems[7] = new BitmapFont(
            GameConfig.centerX - 30, 
            GameConfig.centerY - 15,   
            "normal"
            );
        menuItems[8] = new BitmapFont(
            GameConfig.centerX - 20, 
            GameConfig.centerY, 
            "hard"
            );
        menuItems[9] = new BitmapFont(
            GameConfig.centerX - 30, 
            GameConfig.centerY + 15,         
            "insane"
            );
        menuItems[10] = new BitmapFont(
            GameConfig.centerX - 45, 
            GameConfig.centerY - 30,         
            "game over"
            );
        // Items 11 and 12 have no text of their own. Item 11 draws one-off strings, and item 12
        // wraps and pages the about and help text.
        menuItems[11] = new BitmapFont();
        menuItems[12] = new BitmapFont();
        menuItems[13] = new BitmapFont(
            2, 
            30,         
            "show fps: off"
            );
        menuItems[14] = new BitmapFont(
            2, 
            30,               
            "show fps: on"
            );
        menuItems[15] = new BitmapFont(
            2, 
            42,               
            "define keys"
            );

        // Configure animations for specific menu items
        menuItems[0].setColor(-2236963);
        menuItems[0].setEffect(1, 15);
        menuItems[0].speed = 32;
        menuItems[0].loop = true;
        menuItems[10].setColor(-2236963);
        menuItems[10].setEffect(5, 80);

        // Initialize game state
        flashing = false;
        highScore = 0;
        state = 0;
        looping = true;
        fpsShown = false;
    }

    /**
	* Starts the main game thread
	*
	* Creates a new thread unless paused, otherwise resumes the paused thread
	*/
    final synchronized void startThread() {
        // running is set before either branch, so the loop in run() stays live whether the thread
        // is new or resumed.
        running = true;

        // Create and start a new thread if not paused
        if (!paused) {
            thread = new Thread(this);
            thread.start();
        } else if (paused) {
            // If paused, notify the thread to continue execution
            synchronized (thread) {
                // notify requires holding the thread's monitor, hence the synchronized block;
                // paused is cleared only after the notify.
                thread.notify();
            }

            paused = false;
        }
    }

    /**
	* Stops the main game thread
	*
	* Sets the running flag to false, which will cause the thread to exit
	*/
    final synchronized void stopThread() {
        running = false;
    }

    /**
	* Main game thread run method
	*
	* This method is executed in a separate thread and manages the game's main update loop
	* with a 20 ms frame step. It handles different game states, updates game objects,
	* and triggers rendering.
	*/
    public final void run() {
        long now = System.currentTimeMillis();
        long totalElapsed = now;

        try {
            // Open or create the record store for saving game data
            RecordStore store = RecordStore.openRecordStore("BUNKER", true);

            // If the record store is empty, save the initial game data
            if (store.getNumRecords() == 0)
                saveGame();

            // Read all records from the record store
            for (int i = 1; i <= store.getNumRecords(); i++) {
                int recordSize = store.getRecordSize(i);

                if (recordSize > 0) {
                    // Read high score and key mappings from the record
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i));
                    DataInputStream s = new DataInputStream(bais);

                    highScore = s.readInt();
                    keyCodes[0] = s.readInt();
                    keyCodes[1] = s.readInt();
                    keyCodes[2] = s.readInt();
                    keyCodes[3] = s.readInt();
                    keyCodes[4] = s.readInt();
                    keyCodes[5] = s.readInt();
                    keyCodes[6] = s.readInt();
                    fpsShown = s.readBoolean();
                    s.close();                
                    bais.close();
                }
            }         

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    // Handle exception silently
                }            
            }
        } catch (Exception e) {
            // Print stack trace for any exceptions
            e.printStackTrace();
        }

        // Target time for next frame update (20 ms per frame)
        long deadLine;

        // Main game loop
        while (running) {
            // Each screen's frames are timed from its start, not from the last timed screen.
            deadLine = System.currentTimeMillis() + 20L;
            // Handle different game states
            if (state == 0) {
                // State 0: Loading
                looping = true;
                now = System.currentTimeMillis();

                // Initialize loading sequence
                initLoading();

                // Loading loop
                while (looping) {
                    // Leave once the minimum time has passed and loading is complete
                    if ((totalElapsed - now) > 4000L && (loadProgress << 1) >= 100) {
                        looping = false;
                        state = 1;  // Move to main menu
                    }

                    // Render current state
                    repaint();
                    serviceRepaints();
                    totalElapsed = System.currentTimeMillis();
                }
            } else if (state == 1) {
                // State 1: Main menu
                looping = true;
                System.gc();  // Run garbage collection
                selected = 1;  // Select start menu item by default

                // Main menu loop
                while (looping) {
                    now = System.currentTimeMillis();
                    repaint();
                    serviceRepaints();
                }
            } else if (state == 9) {
                // State 9: Key configuration
                looping = true;
                now = System.currentTimeMillis();
                keyIndex = 0;  // Start with first key

                // Key configuration loop
                while (looping) {
                    // Update display in time with frame rate
                    if (System.currentTimeMillis() <= deadLine) {
                        repaint();
                        serviceRepaints();
                    }

                    // Busy wait until it's time for next frame
                    while (System.currentTimeMillis() <= deadLine) {
                        Thread.yield();
                    }

                    deadLine += 20L;  // Set next frame time
                    totalElapsed = System.currentTimeMillis();
                }
            } else if (state == 3) {
                // State 3: Instructions/Help screen
                looping = true;
                now = System.currentTimeMillis();

                // Reset pagination
                lastPage = 0;
                pageIndex = 0;
                pageText.delete(0, pageText.length());
                // The help text is wrapped once on entry; paging then works on offsets into
                // pageText.
                pageText.append(menuItems[12].wrap(helpText.toString()));

                // Instructions loop
                while (looping) {
                    repaint();
                    serviceRepaints();
                    totalElapsed = System.currentTimeMillis();
                }
            } else if (state == 2) {
                // State 2: About screen
                looping = true;
                now = System.currentTimeMillis();

                // Prepare about text
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(" Bunker v");
                textBuffer.append(midlet.getAppProperty("MIDlet-Version"));
                textBuffer.append(
                    "\n\nThis game is donationware - if you like it, please donate. Check www.game-site.example for more info.\n\n uses Mersenne twister as its random number generator.\n\n"
                    );
                pageText.delete(0, pageText.length());
                pageText.append(menuItems[12].wrap(textBuffer.toString()));

                // Reset pagination
                lastPage = 0;
                pageIndex = 0;

                // About screen loop
                while (looping) {
                    repaint();
                    serviceRepaints();
                    totalElapsed = System.currentTimeMillis();
                }
            } else if (state == 4) {
                // State 4: Options screen
                looping = true;
                now = System.currentTimeMillis();

                // Initialize selection based on FPS visibility
                if (!fpsShown) {
                    selected = 13;  // FPS off option
                } else {
                    selected = 14;  // FPS on option
                }

                // Options loop
                while (looping) {
                    // Update display in time with frame rate
                    if (System.currentTimeMillis() <= deadLine) {
                        repaint();
                        serviceRepaints();
                    }

                    // Busy wait until it's time for next frame
                    while (System.currentTimeMillis() <= deadLine) {
                        Thread.yield();
                    }

                    deadLine += 20L;  // Set next frame time
                    totalElapsed = System.currentTimeMillis();
                }
            } else if (state == 6) {
                // State 6: Difficulty selection
                looping = true;
                selected = 6;  // Select easy by default

                // Difficulty selection loop
                while (looping) {
                    now = System.currentTimeMillis();
                    repaint();
                    serviceRepaints();
                }
            } else if (state == 7 || state == 8) {
                // States 7 & 8: Gameplay and Game Over
                looping = true;
                // Auto-fire starts off each time play begins; the 5 key toggles it.
                player.autoFire = false;

                // Gameplay loop
                while (looping) {
                    // Check if player is still alive (has lives)
                    if (player.enabled) {
                        now = System.currentTimeMillis();
                        updateGame();  // Normal gameplay
                    } else {
                        // Player is dead, transition to game over state
                        state = 8;

                        // Update high score if current score is higher
                        if (score > highScore) {
                            highScore = score;
                            try {
                                saveGame();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Display game over screen for a while
                        if ((totalElapsed - now) > 1500L) {
                            state = 8;
                            now = System.currentTimeMillis();
                        }

                        updateParticles();  // Update particles for visual effect
                    }

                    // Update display in time with frame rate
                    if (System.currentTimeMillis() <= deadLine) {
                        repaint();
                        serviceRepaints();
                    }

                    // Busy wait until it's time for next frame
                    while (System.currentTimeMillis() <= deadLine) {
                        Thread.yield();
                    }

                    deadLine += 20L;  // Set next frame time
                    totalElapsed = System.currentTimeMillis();
                }
            }
        }
    }

    /**
	* Renders the game screen based on the current state
	*
	* This method is called automatically when the screen needs to be redrawn.
	* It uses a back buffer to prevent flickering.
	*
	* @param g The graphics context to use for rendering
	*/
    public final void paint(Graphics g) {
        // Use the double buffered graphics if available
        Graphics gfx = isDoubleBuffered() ? bufferGraphics : g;
        int i;

        if (state == 0) {
            // Loading screen
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            gfx.setColor(2039583);  // Dark gray background
            gfx.fillArc(
                GameConfig.centerX - GameConfig.radius,
                GameConfig.centerY - GameConfig.radius,
                GameConfig.radius << 1,
                GameConfig.radius << 1,
                0,
                360
                );

            // Draw the logo with color animation
            menuItems[0].render(gfx);
            if (menuItems[0].done) {
                // When animation is done, change to a random color
                menuItems[0].setColor(
                    menuColors[GraphicsUtil.random.nextInt(
                        0, 
                        menuColors.length - 1
                    )]);
                menuItems[0].done = false;
            }

            // Calculate loading bar color progression
            int progressColor = (byte) (128 - loadProgress);
            int loadColor = ((byte) (16 + loadProgress) << 8) + ((progressColor << 16) + (byte) (128 - loadProgress));

            // Draw the loading bar
            gfx.setColor(loadColor);
            // Each pass redraws the bar one pixel wider from the same left edge, so only the last
            // width, loadProgress - 1, shows.
            for (i = 0; i < loadProgress; i++) {
                gfx.fillRect(GameConfig.centerX - 45, GameConfig.centerY - 5 + 15, i * 1, 5);
            }

            // Draw the loading bar border
            gfx.setColor(8947848);  // Light gray
            gfx.drawRect(GameConfig.centerX - 45 - 1, GameConfig.centerY - 5 + 14, 97, 6);
        } else if (state == 1) {
            // Main menu screen
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            gfx.setColor(2039583);  // Dark gray background for game area
            gfx.fillArc(
                GameConfig.centerX - GameConfig.radius,
                GameConfig.centerY - GameConfig.radius,
                GameConfig.radius << 1,
                GameConfig.radius << 1,
                0,
                360
                );

            // Draw main menu items with highlighting for selected item
            for (i = 1; i < 6; i++) {
                if (selected == i) {
                    // Selected item (animated)
                    if (!menuItems[i].loop) {
                        menuItems[i].setColor(-2236963);  // Light gray
                        menuItems[i].setEffect(1, 30);
                        menuItems[i].speed = 32;
                        menuItems[i].loop = true;
                    }
                } else {
                    // Non-selected items (static)
                    menuItems[i].setColor(-2236963);  // Light gray
                    menuItems[i].setEffect(0, 0);
                    menuItems[i].loop = false;
                }
                menuItems[i].render(gfx);
            }

            // Draw high score label and value
            gfx.drawRGB(hiPixels, 0, 15, GameConfig.centerX - 38, 2, 15, 10, true);
            drawScore(gfx, highScore, GameConfig.centerX - 21);

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        } else if (state == 6) {
            // Difficulty selection screen
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            gfx.setColor(2039583);  // Dark gray background for game area
            gfx.fillArc(
                GameConfig.centerX - GameConfig.radius,
                GameConfig.centerY - GameConfig.radius,
                GameConfig.radius << 1,
                GameConfig.radius << 1,
                0,
                360
                );

            // Draw difficulty menu items with highlighting for selected item
            for (i = 6; i < 10; i++) {
                if (selected == i) {
                    // Selected item (animated)
                    if (!menuItems[i].loop) {
                        menuItems[i].setColor(-2236963);  // Light gray
                        menuItems[i].setEffect(1, 30);
                        menuItems[i].speed = 32;
                        menuItems[i].loop = true;
                    }
                } else {
                    // Non-selected items (static)
                    menuItems[i].setColor(-2236963);  // Light gray
                    menuItems[i].setEffect(0, 0);
                    menuItems[i].loop = false;
                }
                menuItems[i].render(gfx);
            }

            // Draw high score label and value
            gfx.drawRGB(hiPixels, 0, 15, GameConfig.centerX - 38, 2, 15, 10, true);
            drawScore(gfx, highScore, GameConfig.centerX - 21);

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        } else if (state == 7 || state == 8) {
            // Gameplay screen (state 7) or Game Over screen (state 8)
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            gfx.setColor(2039583);  // Dark gray background for game area
            gfx.fillArc(
                GameConfig.centerX - GameConfig.radius,
                GameConfig.centerY - GameConfig.radius,
                GameConfig.radius << 1,
                GameConfig.radius << 1,
                0,
                360
                );

            // Draw projectiles (sparks)
            for (i = 0; i < shells.length; i++) {
                if (shells[i] != null) {
                    Spark shell = shells[i];
                    int color = gfx.getColor();
                    if (shell.active) {
                        // Brighter the closer the spark is to the centre
                        if (shell.age < GameConfig.radius && shell.age > GameConfig.radius / 2) {
                            gfx.setColor(8947848);
                        } else if (shell.age < GameConfig.radius / 2 && shell.age > GameConfig.radius / 3) {
                            gfx.setColor(11184810);
                        } else if (shell.age < GameConfig.radius / 3 && shell.age > GameConfig.radius / 4) {
                            gfx.setColor(13421772);
                        } else if (shell.age < GameConfig.radius / 4) {
                            gfx.setColor(16777215);
                        }
                        gfx.fillRect(shell.posX, shell.posY, 2, 2);
                        gfx.setColor(color);
                    }
                }
            }

            // Draw enemies
            for (i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    enemies[i].draw(gfx);
                }
            }

            // Draw particle effects (explosions)
            for (i = 0; i < particles.length; i++) {
                if (particles[i] != null && particles[i].alive) {
                    particles[i].draw(gfx);
                }
            }

            // Draw player
            player.draw(gfx);

            // Draw shield strength indicator
            for (i = 0; i < 24; i++) {
                // Draw filled portion of shield bar
                gfx.drawRGB(shieldColors, 0, 1, GameConfig.centerX - 12 + i, GameConfig.centerY - 15, 1, 2, true);

                // Draw empty portion of shield bar
                if (i < (48 - Radar.damage) / 2) {
                    gfx.drawRGB(shieldColors, 2, 1, GameConfig.centerX - 12 + i, GameConfig.centerY - 15, 1, 2, true);
                }
            }

            // Draw smart bomb indicator
            gfx.drawRGB(smartbombPixels, 0, 12, 2, 3, 12, 8, true);
            // Each glyph is 7 × 10 = 70 ints, so digit d starts at d * 70. Counts of 10 or more
            // show the glyph at 630, the digit 9.
            if (bombs < 10) {
                gfx.drawRGB(digitPixels, bombs * 70, 7, 16, 2, 7, 10, true);
            } else {
                gfx.drawRGB(digitPixels, 630, 7, 16, 2, 7, 10, true);
            }

            // Draw current score
            drawScore(gfx, score, GameConfig.centerX - 21);

            // Draw game over text if in game over state
            if (state == 8) {
                menuItems[10].render(gfx);
                // Once entry effect 5 finishes, the text switches to effect 1 for the rest of the
                // screen.
                if (menuItems[10].effect == 5 && menuItems[10].done) {
                    menuItems[10].setEffect(1, 40);
                }
            }

            // Draw screen flash effect (bomb earned)
            if (flashing) {
                gfx.setColor(11184810);  // Light gray
                gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The flash lasts three paints: flashFrames reaches 1, 2, then 3, which ends it.
                // It is counted in paint, not in updates.
                flashFrames++;
                if (flashFrames > 2) {
                    flashing = false;
                }
            }

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        } else if (state == 4) {
            // Options screen
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            // Draw options title
            menuItems[11].drawString(gfx, GameConfig.centerX - 35, 2, "OPTIONS");

            // Update option items
            for (i = 13; i < 16; i++) {
                if (selected == i) {
                    // Selected item (animated)
                    if (!menuItems[i].loop) {
                        menuItems[i].setColor(-2236963);  // Light gray
                        menuItems[i].setEffect(1, 30);
                        menuItems[i].speed = 32;
                        menuItems[i].loop = true;
                    }
                } else {
                    // Non-selected items (static)
                    menuItems[i].setColor(-2236963);  // Light gray
                    menuItems[i].setEffect(0, 0);
                    menuItems[i].loop = false;
                }
            }

            // Draw FPS display option based on current state
            if (!fpsShown) {
                menuItems[13].render(gfx);
            } else if (fpsShown) {
                menuItems[14].render(gfx);
            }

            // Draw define keys option
            menuItems[15].render(gfx);

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        } else if (state == 9) {
            // Key configuration screen
            gfx.setColor(16777215);  // White border
            gfx.fillRect(GameConfig.centerX - 61, GameConfig.centerY - 21, 122, 42);
            gfx.setColor(4473924);  // Gray background
            gfx.fillRect(GameConfig.centerX - 60, GameConfig.centerY - 20, 120, 40);
            menuItems[11].drawString(gfx, GameConfig.centerX - 25, GameConfig.centerY - 12, "press");

            // Draw appropriate prompt based on which key we're configuring
            if (keyIndex == 0) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 50, GameConfig.centerY, "a LEFT key");
            } else if (keyIndex == 1) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 55, GameConfig.centerY, "a RIGHT key");
            } else if (keyIndex == 2) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 40, GameConfig.centerY, "a UP key");
            } else if (keyIndex == 3) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 50, GameConfig.centerY, "a DOWN key");
            } else if (keyIndex == 4) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 50, GameConfig.centerY, "a FIRE key");
            } else if (keyIndex == 5) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 50, GameConfig.centerY, "a BOMB key");
            } else if (keyIndex == 6) {
                menuItems[11].drawString(gfx, GameConfig.centerX - 50, GameConfig.centerY, "a BACK key");
            }
        } else if (state == 3) {
            // Instructions/Help screen
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            lastPage = menuItems[12].drawWrapped(gfx, pageText, pageIndex);

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        } else if (state == 2) {
            // About screen
            gfx.setColor(0);  // Black background
            gfx.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            lastPage = menuItems[12].drawWrapped(gfx, pageText, pageIndex);

            // Draw close icon in the corner
            drawCloseIcon(gfx);
        }

        // FPS calculation
        frameCount++;
        // Counts paint calls per wall-clock second, so the first reading covers only part of a
        // second.
        long currentSecond = System.currentTimeMillis() / 1000L;
        if (currentSecond != lastSecond) {
            // Update FPS display once per second
            fpsBuffer.delete(0, fpsBuffer.length());
            fpsBuffer.append(frameCount);
            frameCount = 0;
            lastSecond = currentSecond;
        }

        // Draw FPS if enabled
        if (fpsShown) {
            int fpsLength = fpsBuffer.length();
            for (i = 0; i < fpsLength; i++) {
                int digit = Character.digit(fpsBuffer.charAt(i), 10);
                gfx.drawRGB(fpsDigitPixels, digit * 70, 7, GameConfig.screenWidth - 32 + i * 8, 2, 7, 10, true);
            }
        }

        // Copy the back buffer to the screen
        if (gfx != g)
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
	* Updates the game state during gameplay
	*
	* This method is called once per frame when state is 7 (gameplay)
	*/
    private void updateGame() {
        // If game is paused, skip update
        if (paused)
            return;

        // Update all particles (explosions)
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null && particles[i].alive) {
                particles[i].advance();
            }
        }

        // Update all enemies
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].update();
            }
        }

        // Update all projectiles (sparks)
        for (int i = 0; i < shells.length; i++) {
            Spark shell;
            if (shells[i] != null && (shell = shells[i]).active) {
                // Update projectile position
                shell.age += shell.speed;
                // Adding 256, a quarter of the 1024-step circle, turns the sine lookup into
                // cosine. Because + binds tighter than &, this is (angle + 256) & 1023. Example:
                // angle 0 and age 50 give posX = centerX + 50 * 1024 / 1024 = centerX + 50 and
                // posY = centerY. The posY index is not masked, so shell.angle must stay within
                // 0..1023.
                shell.posX = GameConfig.centerX + 
                    (shell.age * sinTable[shell.angle + 256 & 1023] / 1024);
                shell.posY = GameConfig.centerY + 
                    (shell.age * sinTable[shell.angle] / 1024);

                // If projectile has reached the edge of the play area, deactivate it
                if (shell.age >= GameConfig.radius) {
                    shell.age = 0;
                    shell.active = false;
                    shell.visible = false;
                }
            }
        }

        // Check collisions between shells and enemies
        for (int i = enemies.length - 1; i > 0; i--) {
            if (enemies[i] != null && enemies[i].visible && enemies[i].active) {
                enemies[i].collide();
            }
        }

        // Logic for spawning new enemies
        long currentTime = System.currentTimeMillis();
        // * binds tighter than <<, so each destroyed enemy shortens the gap by 8 * difficulty ms.
        // Example: spawnPeriod 2500, difficulty 2 and 50 kills give 2500 - 800 = 1700 ms. Once the
        // product reaches spawnPeriod, the threshold is zero or negative and a spawn is tried on
        // every frame that finds a slot.
        if (currentTime - lastEnemySpawn > GameConfig.spawnPeriod - (Enemy.destroyedCount * GameConfig.difficulty << 3)) {
            // Try to find an inactive enemy to reuse
            for (int i = enemies.length - 1; i > enemies.length - GameConfig.spawnWindow; i--) {
                // An inactive enemy is reused before a new one is allocated. The first usable slot
                // from the top wins, so at most one enemy appears per frame.
                if (enemies[i] != null && !enemies[i].active) {
                    enemies[i].reset(1);
                    lastEnemySpawn = System.currentTimeMillis();
                    break;
                } else if (enemies[i] == null) {
                    // Create a new enemy if none are available
                    enemies[i] = new Enemy(1);
                    lastEnemySpawn = System.currentTimeMillis();
                    break;
                }
            }
        }

        // Update player
        player.update();

        // Handle continuous movement from keyboard
        if (keysHeld[0]) {
            player.stepBackward();
        } else if (keysHeld[1]) {
            player.stepForward();
        }

        // Handle continuous firing
        if (keysHeld[2]) {
            player.fireShot();
        }

        // Increase difficulty as enemies are destroyed
        if (lastDestroyedCount != Enemy.destroyedCount && 
            Enemy.destroyedCount % (5 - GameConfig.difficulty << 3) == 0L) {
            // Shorten the delay by a difficulty-dependent factor
            if (GameConfig.spawnDelay > 10) {
                switch (GameConfig.difficulty) {
                    case 1:
                        // Example: a delay of 1500 becomes 1425 on easy and 975 on insane.
                        GameConfig.spawnDelay = GraphicsUtil.round(GameConfig.spawnDelay * 0.95F);
                        break;
                    case 2:
                        GameConfig.spawnDelay = GraphicsUtil.round(GameConfig.spawnDelay * 0.85F);
                        break;
                    case 3:
                        GameConfig.spawnDelay = GraphicsUtil.round(GameConfig.spawnDelay * 0.75F);
                        break;
                    case 4:
                        GameConfig.spawnDelay = GraphicsUtil.round(GameConfig.spawnDelay * 0.65F);
                }
            }
            // The delay never ends below 10, even when one multiplication jumps past it.
            if (GameConfig.spawnDelay < 10) {
                GameConfig.spawnDelay = 10;
            }
        }
        // Updated every frame, so the check above always compares against the previous frame's
        // count.
        lastDestroyedCount = Enemy.destroyedCount;

        // Check if player earned a new bomb
        if (score > (6000 * GameConfig.difficulty + 10000 * level + level * level * 1000 * 
                GameConfig.difficulty)) {
            bombs++;
            level++;

            // Flash screen effect
            flashing = true;
            flashFrames = 0;
        }
    }

    /**
	* Updates only particles (explosions) during game over state
	*/
    private static void updateParticles() {
        if (paused)
            return;

        // Particles move on here only in game over; during play updateGame advances them.
        if (state == 8) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i] != null && particles[i].alive) {
                    particles[i].advance();
                }
            }
            return;
        }
    }

    /**
	* Draws a score value at a specific position
	*
	* @param g Graphics context
	* @param score The score value to draw
	* @param xPos X position where to draw the score
	*/
    private void drawScore(Graphics g, int score, int xPos) {
        // Convert score to string with leading zeros
        if (score < 0)
            return;
        // Scores are left-padded to six digits, so 42 becomes "000042". A negative score draws
        // nothing.
        if (score == 0) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("000000");
        } else if (score < 10 && score > 0) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("00000");
            textBuffer.append(score);
        } else if (score < 100 && score >= 10) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("0000");
            textBuffer.append(score);
        } else if (score < 1000 && score >= 100) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("000");
            textBuffer.append(score);
        } else if (score < 10000 && score >= 1000) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("00");
            textBuffer.append(score);
        } else if (score < 100000 && score >= 10000) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("0");
            textBuffer.append(score);
        } else if (score < 1000000 && score >= 100000) {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(score);
        }

        // Draw each digit
        int length = textBuffer.length();
        for (int i = 0; i < length; i++) {
            int digit = Character.digit(textBuffer.charAt(i), 10);
            g.drawRGB(digitPixels, digit * 70, 7, xPos + 8 * i, 2, 7, 10, true);
        }
    }

    /**
	* Draws the close (X) icon in the corner
	*
	* @param g Graphics context
	*/
    private static void drawCloseIcon(Graphics g) {
        g.drawRGB(iconPixels, 0, 15, GameConfig.screenWidth - 15, 0, 15, 15, true);
    }

    /**
	* Checks if a position is within the close icon area
	*
	* @param x X coordinate to check
	* @param y Y coordinate to check
	* @return True if the position is within the icon area
	*/
    private static boolean inCloseIcon(int x, int y) {
        // The strict comparisons leave out the icon's left column (screenWidth - 15) and top row
        // (y 0), both of which drawCloseIcon covers.
        if (x > GameConfig.screenWidth - 15 && x < GameConfig.screenWidth && y > 0 && y < 15) {
            return true;
        }
        return false;
    }

    /**
	* Handles touch screen press events
	*
	* @param x Touch X coordinate
	* @param y Touch Y coordinate
	*/
    protected final void pointerPressed(int x, int y) {
        // For touch screens, treat touch as continuous fire
        keysHeld[2] = true;

        if (state == 7) {
            // When playing, rotate player radar toward touch point
            double angle = FastMath.atan2(y - GameConfig.centerY, x - GameConfig.centerX);
            player.setAngle(angleToIndex(angle));
        }        
    }

    /**
	* Handles touch screen release events
	*
	* @param x Touch X coordinate
	* @param y Touch Y coordinate
	*/
    protected final void pointerReleased(int x, int y) {
        // Stop continuous fire
        keysHeld[2] = false;

        if (state == 7) {
            // Special cases for certain touch areas during gameplay
            if (GraphicsUtil.squaredDistance(
                    GameConfig.centerX, 
                    GameConfig.centerY, 
                    x, 
                    y) < 25) {
                // If touched center of screen, use a smartbomb
                useBomb();
                return;
            }

            if (inCloseIcon(x, y)) {
                // If touched close icon, self-destruct
                player.destroy();
                return;
            }
        } else {
            // Handle menu selection based on touched item
            if (state == 1) {
                // Check which menu item was touched
                int i = 1;

                // A touch outside every item leaves selected unchanged, so the item already
                // highlighted is activated anyway.
                while (i < 6) {
                    if (menuItems[i].contains(x, y)) {
                        selected = i;
                        break;
                    }

                    i++;
                }

                // Special handling for start game
                if (selected == 1) {
                    looping = false;
                    state = 6;  // Go to difficulty selection
                } else {
                    looping = false;
                    // Main menu indices 2, 3 and 4 double as the state numbers of the about, help
                    // and options screens. Quit (5) sets state 5, which has no screen, and the
                    // check below then ends the app.
                    state = selected;  // Go to appropriate screen
                }

                // Quit game if close icon or quit button touched
                if (inCloseIcon(x, y) || selected == 5) {
                    looping = false;
                    try {
                        running = false;
                        System.gc();
                        midlet.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }                    
                }
            } else {
                if (state == 6) {
                    // Difficulty selection screen
                    int i = 6;
                    while (i < 10) {
                        if (menuItems[i].contains(x, y)) {
                            selected = i;
                            // Items 6..9 map to difficulty 1..4.
                            setDifficulty(selected - 5);
                            looping = false;
                            state = 7;  // Start gameplay
                            break;
                        }

                        i++;
                    }

                    if (inCloseIcon(x, y)) {
                        looping = false;
                        state = 1;  // Return to main menu
                    }
                } else if (state == 2) {
                    // About screen - any touch returns to main menu
                    looping = false;
                    state = 1;
                } else if (state == 3) {
                    // Instructions screen - handle pagination
                    if (lastPage == -1 || 
                        lastPage == menuItems[12].textLength) {
                        // Reset to first page
                        pageIndex = 0;
                        lastPage = 0;
                    } else if (lastPage != -1) {
                        // Go to next page
                        pageIndex = lastPage;
                    }

                    if (inCloseIcon(x, y)) {
                        state = 1;  // Return to main menu
                        looping = false;
                    }
                } else if (state == 8) {
                    // Game over screen
                    if (menuItems[10].contains(x, y)) {
                        looping = false;
                        state = 1;  // Return to main menu
                    } else if (inCloseIcon(x, y)) {
                        looping = false;
                        state = 1;  // Return to main menu
                    }
                } else if (state == 4) {
                    // Options screen
                    if (menuItems[13].contains(x, y) || 
                        menuItems[14].contains(x, y)) {
                        // Toggle FPS display
                        if (fpsShown && selected == 14) {
                            fpsShown = false;
                            selected = 13;
                        } else {
                            fpsShown = true;
                            selected = 14;
                        }
                    } else if (inCloseIcon(x, y)) {
                        // Return to main menu and save settings
                        looping = false;
                        state = 1;

                        try {
                            saveGame();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
	* Handles touch screen drag events
	*
	* @param x Touch X coordinate
	* @param y Touch Y coordinate
	*/
    protected final void pointerDragged(int x, int y) {
        if (state == 7) {
            // When playing, update radar angle as touch is dragged
            double angle = FastMath.atan2(y - GameConfig.centerY, x - GameConfig.centerX);
            player.setAngle(angleToIndex(angle));
        } else if (state == 6) {
            // Difficulty selection - update selection as dragged
            for (int i = 6; i < 10; i++) {
                if (menuItems[i].contains(x, y)) {
                    selected = i;
                    return;
                }
            }
        } else if (state == 1) {
            // Main menu - update selection as dragged
            for (int i = 1; i < 6; i++) {
                if (menuItems[i].contains(x, y)) {
                    selected = i;
                    return;
                }
            }
        }
    }

    /**
	* Handles key release events
	*
	* @param keyCode The key code that was released
	*/
    public final void keyReleased(int keyCode) {
        // If in key configuration mode, save the pressed key to the next config slot
        if (state == 9) {
            // Each release fills the next of the seven slots in the order left, right, up, down,
            // fire, bomb, back, the same order saveGame writes.
            if (keyIndex == 0) {
                // Configure left key
                keyCodes[0] = keyCode;
                keyIndex++;
            } else if (keyIndex == 1) {
                // Configure right key
                keyCodes[1] = keyCode;
                keyIndex++;
            } else if (keyIndex == 2) {
                // Configure up key
                keyCodes[2] = keyCode;
                keyIndex++;
            } else if (keyIndex == 3) {
                // Configure down key
                keyCodes[3] = keyCode;
                keyIndex++;
            } else if (keyIndex == 4) {
                // Configure fire key
                keyCodes[4] = keyCode;
                keyIndex++;
            } else if (keyIndex == 5) {
                // Configure bomb key
                keyCodes[5] = keyCode;
                keyIndex++;
            } else if (keyIndex == 6) {
                // Configure back key
                keyCodes[6] = keyCode;
                keyIndex++;

                // Exit key configuration mode
                looping = false;
                state = 4;  // Return to options menu
                return;
            }
        }

        // Map key codes based on user settings (for keys that have been redefined)
        if (keyCode == keyCodes[0]) {
            // Codes 48..57 are the MIDP values for keys 0..9 and 42 is *, so defined keys reuse
            // the keypad handling below.
            keyCode = KEY_NUM4;  // Map to "4" key (standard LEFT)
        } else if (keyCode == keyCodes[1]) {
            keyCode = KEY_NUM6;  // Map to "6" key (standard RIGHT)
        } else if (keyCode == keyCodes[2]) {
            keyCode = KEY_NUM2;  // Map to "2" key (standard UP)
        } else if (keyCode == keyCodes[3]) {
            keyCode = KEY_NUM8;  // Map to "8" key (standard DOWN)
        } else if (keyCode == keyCodes[4]) {
            keyCode = KEY_NUM5;  // Map to "5" key (standard FIRE)
        } else if (keyCode == keyCodes[5]) {
            keyCode = KEY_STAR;  // Map to "*" key (standard BOMB)
        } else if (keyCode == keyCodes[6]) {
            keyCode = KEY_NUM0;  // Map to "0" key (standard BACK)
        }

        // Handle standard key codes
        switch (keyCode) {
            // Number keys 0-9 (used for menu navigation and game control)
            case KEY_NUM0:  // "0" key
                if (state == 7) {
                    // During gameplay, 0 self-destructs
                    player.destroy();
                    return;
                }

                if (state == 6) {
                    // In difficulty selection, 0 goes back to main menu
                    looping = false;
                    state = 1;
                    return;
                }

                if (state == 8) {
                    // In game over screen, 0 returns to main menu
                    looping = false;
                    state = 1;
                    return;
                }

                if (state == 1) {
                    // In main menu, 0 quits the game
                    looping = false;
                    try {
                        running = false;
                        System.gc();
                        midlet.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }                    
                } else if (state == 2) {
                    // In about screen, 0 returns to main menu
                    looping = false;
                    state = 1;
                } else if (state == 3) {
                    // In instructions screen, 0 returns to main menu
                    looping = false;
                    state = 1;
                } else if (state == 4) {
                    // In options screen, 0 returns to main menu and saves settings
                    looping = false;
                    state = 1;

                    try {
                        saveGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case KEY_NUM1:  // "1" key
                return;

            case KEY_NUM2:  // "2" key / UP
                if (state == 1) {
                    // In main menu, 2 moves selection up
                    selected--;
                    // Selection is clamped to items 1..5 here and to 6..9 in the difficulty
                    // screen.
                    if (selected <= 0) {
                        selected = 1;
                        return;
                    }
                } else if (state == 6) {
                    // In difficulty selection, 2 moves selection up
                    selected--;
                    if (selected < 6) {
                        selected = 6;
                        return;
                    }
                } else if (state == 4) {
                    // In options screen, 2 moves selection up
                    if (selected == 15 && !fpsShown) {
                        selected = 13;
                        return;
                    }

                    selected = 14;
                    return;
                }
                break;

            case KEY_NUM3:  // "3" key
                return;

            case KEY_NUM4:  // "4" key / LEFT
                if (state == 7) {
                    // During gameplay, releasing 4 stops left rotation
                    keysHeld[0] = false;
                }
                break;

            case KEY_NUM5:  // "5" key / FIRE
                if (state == 7) {
                    // During gameplay, 5 toggles auto-fire
                    if (player.autoFire) {
                        player.autoFire = false;
                        return;
                    }

                    player.autoFire = true;
                    return;
                }

                if (state == 1) {
                    // In main menu, 5 selects the current option
                    switch (selected) {
                        case 1:  // Start game
                            looping = false;
                            state = 6;  // Go to difficulty selection
                            return;
                        case 2:  // About
                            looping = false;
                            state = 2;
                            return;
                        case 3:  // Help
                            looping = false;
                            state = 3;
                            return;
                        case 4:  // Options
                            looping = false;
                            state = 4;
                            return;
                        case 5:  // Quit
                            looping = false;
                            try {
                                running = false;
                                System.gc();
                                midlet.destroyApp(true);
                            } catch (MIDletStateChangeException e) {
                                e.printStackTrace();
                            }                        
                            return;
                    }
                } else if (state == 6) {
                    // Difficulty selection - 5 starts game with selected difficulty
                    setDifficulty(selected - 5);
                    looping = false;
                    state = 7;  // Start gameplay
                    return;
                } else if (state == 2) {
                    // About screen - handle pagination
                    if (lastPage == -1 || 
                        lastPage == menuItems[12].textLength) {
                        pageIndex = 0;
                        lastPage = 0;
                        return;
                    }

                    if (lastPage != -1) {
                        pageIndex = lastPage;
                        return;
                    }
                } else if (state == 3) {
                    // Instructions screen - handle pagination
                    if (lastPage == -1 || 
                        lastPage == menuItems[12].textLength) {
                        pageIndex = 0;
                        lastPage = 0;
                        return;
                    }

                    if (lastPage != -1) {
                        pageIndex = lastPage;
                        return;
                    }
                } else if (state == 8) {
                    // Game over - 5 returns to main menu
                    looping = false;
                    state = 1;
                    return;
                } else if (state == 4) {
                    // Options screen - 5 toggles selected option
                    if (selected == 13 || selected == 14) {
                        // FPS display toggle
                        if (fpsShown && 
                            selected == 14) {
                            fpsShown = false;
                            selected = 13;
                            return;
                        }

                        fpsShown = true;
                        selected = 14;
                        return;
                    }

                    if (selected == 15) {
                        // Key configuration
                        looping = false;
                        state = 9;
                        return;
                    }
                }
                break;

            case KEY_NUM6:  // "6" key / RIGHT
                if (state == 7) {
                    // During gameplay, releasing 6 stops right rotation
                    keysHeld[1] = false;
                    return;
                }
                return;

            case KEY_NUM7:  // "7" key
                return;

            case KEY_NUM8:  // "8" key / DOWN
                if (state == 1) {
                    // In main menu, 8 moves selection down
                    selected++;
                    if (selected > 5) {
                        selected = 5;
                        return;
                    }
                } else if (state == 6) {
                    // In difficulty selection, 8 moves selection down
                    selected++;
                    if (selected > 9) {
                        selected = 9;
                        return;
                    }
                } else if (state == 4) {
                    // In options screen, 8 moves selection down
                    if (selected == 13 || selected == 14) {
                        selected = 15;
                        return;
                    }

                    selected = 15;
                    return;
                }
                return;

            case KEY_NUM9:  // "9" key
                return;

            case KEY_STAR:  // "*" key
                if (state == 7) {
                    useBomb();    // Use smart bomb
                    return;
                }
                return;
        }
    }

    /**
	* Handles key press events
	*
	* @param keyCode The key code that was pressed
	*/
    public final void keyPressed(int keyCode) {
        // Map custom left/right keys to standard codes
        if (keyCode == keyCodes[0]) {
            keyCode = KEY_NUM4;  // Map to "4" key (standard LEFT)
        } else if (keyCode == keyCodes[1]) {
            keyCode = KEY_NUM6;  // Map to "6" key (standard RIGHT)
        }

        switch (keyCode) {
            case KEY_NUM4:  // "4" key / LEFT
                if (state == 7) {
                    // During gameplay, hold down left key for continuous rotation
                    keysHeld[0] = true;
                    return;
                }
                return;

            case KEY_NUM6:  // "6" key / RIGHT
                if (state == 7) {
                    // During gameplay, hold down right key for continuous rotation
                    keysHeld[1] = true;
                    return;
                }
                return;
        }
    }

    /**
	* Initializes the game for the first time
	*/
    private void initLoading() {
        // Check if device supports pointer events (touch screen)
        hasPointerEvents();

        // Pre-create the particle pool, advancing the loading bar
        int i = particles.length - 1;

        // Fills slots 49 down to 1 and leaves particles[0] null. Each slot adds 2, so the bar ends
        // at 98.
        while (i > 0) {
            particles[i] = new Explosion(0, 0);
            particles[i].alive = false;
            loadProgress += 2;
            repaint();
            i--;
        }

        return;
    }

    /**
	* Converts an angle in radians to a table index
	*
	* @param angle Angle in radians
	* @return Table index (0-1023)
	*/
    private static int angleToIndex(double angle) {
        // Each table step is 2π/1024 radians. An angle in -π..π gives a quotient in -512..512,
        // truncated toward zero. Negatives are masked into range, so -π/2 gives -256 and then 768,
        // the same direction.
        int index = (int) (angle / (2.0 * Math.PI / 1024));
        if (index < 0) {
            return index & 1023;  // Normalize to 0-1023 range
        }
        return index;
    }

    /**
	* Sets the game difficulty level
	*
	* @param difficulty Difficulty level (1=easy, 2=normal, 3=hard, 4=insane)
	*/
    private void setDifficulty(int difficulty) {
        // A difficulty outside 1..4 leaves the game untouched.
        if (difficulty <= 0 || difficulty > 4)
            return;

        int i;

        // Clear all enemies
        for (i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].destroy();
            }
        }

        // Clear all projectiles
        for (i = 0; i < shells.length; i++) {
            if (shells[i] != null) {
                shells[i].visible = false;
                shells[i].active = false;
            }
        }

        // Clear all particles
        for (i = 0; i < particles.length; i++) {
            if (particles[i] != null) {
                particles[i].alive = false;
            }
        }

        System.gc();  // Free memory

        // Reset game state
        Enemy.destroyedCount = 0L;
        lastDestroyedCount = 0L;
        GameConfig.spawnDelay = 1500;
        GameConfig.spawnPeriod = 2500;
        GameConfig.difficulty = difficulty;
        score = 0;
        // Easy starts with 3 bombs and insane with none.
        bombs = 4 - GameConfig.difficulty;  // Fewer bombs on harder levels
        this.level = 0;

        // Reset player
        Radar.damage = 0;
        player.enabled = true;
        Radar.shotInterval = 250;

        // Set spawn window based on difficulty (harder = more enemies spawn)
        switch (difficulty) {
            case 1:
                GameConfig.spawnWindow = 15;  // Easy
                return;

            case 2:
                GameConfig.spawnWindow = 30;  // Normal
                return;

            case 3:
                GameConfig.spawnWindow = 60;  // Hard
                return;

            case 4:
                GameConfig.spawnWindow = 100; // Insane
                return;
        }
    }

    /**
	* Uses a smart bomb to destroy all enemies
	*/
    private static void useBomb() {
        // Nothing happens without a bomb. Otherwise every active enemy is destroyed and one bomb
        // is used.
        if (bombs <= 0)
            return;

        // Destroy all active enemies
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].active) {
                enemies[i].destroy();
            }
        }

        bombs--;  // Decrement bomb count
    }

    /**
	* Saves game settings and high score to the record store
	*/
    private void saveGame() throws IOException, RecordStoreException {
        // Open or create the record store for saving game data
        RecordStore store = RecordStore.openRecordStore("BUNKER", true);

        // Prepare output stream for writing data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        // Write game settings and high score
        out.writeInt(highScore);
        out.writeInt(keyCodes[0]);  // Left key configuration
        out.writeInt(keyCodes[1]);  // Right key configuration
        out.writeInt(keyCodes[2]);  // Up key configuration
        out.writeInt(keyCodes[3]);  // Down key configuration
        out.writeInt(keyCodes[4]);  // Fire key configuration
        out.writeInt(keyCodes[5]);  // Bomb key configuration
        out.writeInt(keyCodes[6]);  // Back key configuration
        out.writeBoolean(fpsShown); // FPS display setting
        out.flush();

        // If this is the first save, create a new record
        if (store.getNumRecords() == 0) {
            byte[] record = bytes.toByteArray();
            store.addRecord(record, 0, record.length);
        } else {
            // Otherwise, update the existing record
            byte[] record = bytes.toByteArray();
            store.setRecord(1, record, 0, record.length);
        }

        // Close the streams
        out.close();
        bytes.close();

        // Close the record store
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // Handle exception silently
            }            
        }
    }
}
