/*
 * Runs an eight-ball pool match on a MIDP canvas, against the computer, between two people on one
 * device, or against a networked opponent. A game thread in run advances the game about every 66
 * ms through updateGame(null), and paint calls updateGame(g) to draw; both paths share the ball,
 * cushion, player and key-state arrays, and updateGame is synchronized so a step and a draw never
 * run at the same time. Table geometry is held in 16.16 fixed point through FixedMath.
 * transformSprite turns it into pixel sprites under the current rotation and zoom, and
 * collideBalls and collideCushion move the balls with swept collision tests. The value of mode
 * selects the phase: -1 builds a new rack, 1 aims, 2 runs the power meter, 3 moves the balls, 4
 * places the cue ball and 5 chooses a group. Key and pointer callbacks mostly set flags that the
 * next step reads.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoolCanvas extends SoundCanvas implements Runnable {
    // Networking / game state
    int myId = -1;
    /**
     * Messenger used for network play. Only startGame assigns it, and only when networkGame is
     * set. sendTurn, the shot message and the turn handover message all go through it.
     */
    private SocketClient connection;

    // Image caches
    private Image[][] ballImages;
    /**
     * Three frames cut from /Status.bsi by loadImages, at the source offsets 14, 22 and 30.
     */
    private Image[] statusImages;
    /**
     * Screen-sized offscreen image that holds the table background. It is repainted only when
     * sceneDirty is set, and the whole image is copied to the screen on every draw.
     */
    private Image backBuffer;
    /**
     * Its Graphics, statusGraphics, gets the panel fill and the player text when statusDirty is
     * set.
     */
    private Image statusBuffer; // status bar
    /**
     * First frame cut from /Status.bsi. A status redraw draws it at the top-left of the screen.
     */
    private Image statusIcon;
    /**
     * Graphics of backBuffer, created once in loadImages. The draw path depends on loadImages
     * having run before the first paint.
     */
    private Graphics backGraphics;
    private Graphics statusGraphics;

    // MIDP commands
    private static Command exitCommand = new Command("", Command.SCREEN, 1);

	/**
	 * Thread that runs the frame loop. Only showNotify assigns it. startGame starts its own thread
	 * for the setup pass and does not store it here.
	 */
	private Thread gameThread;
	/**
	 * Loop condition for run. It is cleared to leave the loop when a network game ends or when
	 * hideNotify returns to the menu.
	 */
	private boolean running;
	private boolean stopped;
	/**
	 * Holds the time at which a frame starts. It is then reused as the sleep length for the rest
	 * of the 66 ms frame.
	 */
	private long frameStartTime;

    // Fixed-point and sizing constants
    private final static int FP_ONE = 65536; // 2^16
    /**
     * Four table units, in the same 16.16 scale as the << 16 constants below, so comparisons
     * against them need no conversion.
     */
    private final static int BALL_RADIUS = FixedMath.parseFixed("4");
    private final static int BALL_DIAMETER = BALL_RADIUS * 2;
    /**
     * Pocket radius of 6 units, so ICON_DIAMETER is 12. The offset below works out to 9 units.
     */
    private final static int ICON_RADIUS = FixedMath.parseFixed("6");
    private final static int ICON_DIAMETER = ICON_RADIUS * 2;
    /**
     * One and a half pocket radii, (6 << 16) / 2 * 3 = 9 << 16. This is the distance from each
     * table corner to the centre of that corner's pocket, on each axis.
     */
    private final static int ICON_OFFSET_X = ICON_RADIUS / 2 * 3;
    private final static int ICON_OFFSET_Y = ICON_RADIUS / 2 * 3;
    /**
     * Outer table size of 200 by 115 units, shifted into 16.16.
     */
    private final static int SCREEN_W_FP = 200 << 16;
    private final static int SCREEN_H_FP = 115 << 16;
    /**
     * Inset of the outer felt rectangle from the table edge. It makes POCKET_W_FP and POCKET_H_FP
     * 180 and 95 units.
     */
    private final static int POCKET_INSET_X = 10 << 16;
    private final static int POCKET_INSET_Y = 10 << 16;
    private final static int POCKET_W_FP = SCREEN_W_FP - (POCKET_INSET_X << 1);
    private final static int POCKET_H_FP = SCREEN_H_FP - (POCKET_INSET_Y << 1);
    /**
     * The playing area sits 14 units in from each edge, so RAIL_W is 200 - 28 = 172 and RAIL_H is
     * 115 - 28 = 87 units. The cushions, the rail-box tests and the cue-ball placement limits are
     * all built from these values.
     */
    private final static int RAIL_INSET_X = 14 << 16;
    private final static int RAIL_INSET_Y = 14 << 16;
    private final static int RAIL_W = SCREEN_W_FP - (RAIL_INSET_X << 1);
    private final static int RAIL_H = SCREEN_H_FP - (RAIL_INSET_Y << 1);

    /**
     * The apex column of the rack lies a quarter of the rail width in from the right rail, at 14 +
     * 172 - 43 = 143 units across. RACK_Y is the middle row, 14 + 43.5 = 57.5 units down.
     */
    private final static int RACK_X = RAIL_INSET_X + RAIL_W - (RAIL_W / 4);
    private final static int RACK_Y = RAIL_INSET_Y + RAIL_H / 2;
    /**
     * The baulk line sits one fifth of the rail width in, at 14 + 34.4 = 48.4 units. In mode 4 the
     * cue ball cannot be moved past it, and CUE_START_X and CUE_START_Y put the cue ball on it at
     * mid-height.
     */
    private final static int BAULK_X = RAIL_INSET_X + (RAIL_W / 5);
    private final static int BAULK_Y = RAIL_INSET_Y;
    private final static int CUE_START_X = RAIL_INSET_X + (RAIL_W / 5);
    private final static int CUE_START_Y = RAIL_INSET_Y + (RAIL_H / 2);

    /**
     * Half the table width, 100 units. The aiming line runs this far from the cue ball centre.
     */
    private static int halfWidth = SCREEN_W_FP / 2;

    /**
     * Zoom change per tick, used both for the zoom keys and for the automatic zoom-out after a
     * shot.
     */
    private final static int STEP = FixedMath.parseFixed("0.1");
    private final static int UNIT = FixedMath.parseFixed("1");
    /**
     * Used in the aiming AI's speed formula. Mode 3 also stops any ball whose speed falls below
     * MIN_SPEED / 15, about 0.27 units per tick.
     */
    private final static int MIN_SPEED = FixedMath.parseFixed("4");
    /**
     * One row per direction key (keyStates 0 to 3) and one pair per orientation 0 to 3. Each pair
     * gives the ball field to change (2 for x, 3 for y) and the sign of a one-diameter step. At
     * orientation 3 the first key's pair is 2, 1, which moves the cue ball 8 units along +x;
     * scaleY maps +x to a smaller screen y there, so the ball moves up the screen.
     */
    private final static int CUE_BALL_MOVES[][] = { { 3, -1, 2, -1, 3, 1, 2, 1 }, { 3, 1, 2, 1, 3, -1, 2, -1 }, { 2, -1, 3, 1, 2, 1, 3, -1 }, { 2, 1, 3, -1, 2, -1, 3, 1 } };

    /**
     * Set to 360 by the constructor. It is static, and drawSprite resets its clip to this size
     * after every sprite.
     */
    private static int screenWidth;
    /**
     * Half the screen width. Camera clamping and messageY use it.
     */
    private int centerX;
    private static int screenHeight;
    private int centerY;

    static {
        System.out.println("screenWidth : " + screenWidth);
        System.out.println("screenHeight : " + screenHeight);
    }

    // World dimensions (fixed-point)
    private int tableW;
    /**
     * tableW and tableH are both the longer table side, 200 units. The world is therefore square,
     * and a quarter turn about its centre keeps the table inside it.
     */
    private int tableH;
    /**
     * Centre of the square world, 100 units on both axes. scaleX, scaleY and both rotate methods
     * turn points about it.
     */
    private int tableCenterX;
    private int tableCenterY;

    // Table offsets (fixed-point) and screen draw offsets
    private int tableOffsetX;
    /**
     * tableOffsetX and tableOffsetY centre the 200 by 115 table in the square world, at 0 and (200
     * - 115) / 2 = 42.5 units. Every table position adds them.
     */
    private int tableOffsetY;
    /**
     * Pixel offsets added to each transformed sprite so the camera point lands at a fixed place on
     * screen. They are recomputed each step from cameraX, cameraY and zoom.
     */
    private int drawOffsetX;
    private int drawOffsetY;

    // Camera / zoom
    private int cameraX, cameraY, prevCameraX, prevCameraY;
    /**
     * zoom is the world-to-pixel scale in 16.16. setZoom keeps it between minScale and maxScale.
     * When zoomDelta is non-zero it is added each step until a limit is reached, and reaching a
     * limit resets zoomDelta to 0.
     */
    private int zoom, zoomDelta;
    /**
     * For the 360 pixel screen, minScale is 361 / 200 = 1.805 pixels per unit, so the 200-unit
     * world fills the screen. maxScale is 20 / 8 = 2.5, which makes a ball 20 pixels wide.
     */
    private int minScale, maxScale;
    /**
     * Number of quarter turns of the view, from 0 to 3. scaleX and scaleY pick their formula by
     * it, and circle and arc sprites subtract orientation * 90 from their start angle.
     */
    private int orientation;
    /**
     * Number of consecutive ticks the aim has been turning. The turning step grows by 571 every 7
     * ticks, and the count resets when no turn key is held.
     */
    private int spinCount;

    // Power meter
    private int statusX;
    /**
     * Power meter rectangle in pixels: 8 wide and 210 tall at (252, 142). statusStep becomes 210 /
     * 15 = 14 pixels per strength step.
     */
    private int statusY;
    private int statusWidth;
    private int statusHeight;
    private int statusStep;

    // Gameplay state
    int mode;
    /**
     * Aim angle on the scale the code converts with cueAngle * 180 / 205887, so 205887 is a half
     * turn and 411774 a full turn. The shot velocity uses the sine of it for x and the cosine for
     * y.
     */
    int cueAngle;
    /**
     * True while the power meter runs in mode 2. While it is set, the draw path shows the cue
     * stick image instead of the aiming line.
     */
    private boolean aiming = false;
    /**
     * Power meter value from 0 to powerSteps. shotDirection is +1 or -1 and flips at either end,
     * so the meter bounces.
     */
    int shotStrength;
    private int shotDirection;
    /**
     * Index into players of the side whose turn it is.
     */
    public int currentPlayer;
    /**
     * Group of the first ball struck during a shot. Each shot sets it to 3, and the first
     * ball-to-ball contact replaces it, so a value of 3 once the balls stop means nothing was hit.
     */
    int firstHit;
    /**
     * Number of steps on the meter. It also divides the shot velocity and scales the AI's power
     * estimate.
     */
    private int powerSteps = 15;
    /**
     * Angle and strength the AI chose for this turn, or null when a person is playing. A non-null
     * value makes modes 1 and 2 turn the cue and fire by themselves.
     */
    private int[] computerMove;

    // Sprites / geometry
    private int[][] staticSprites;
    /**
     * Pixel copies of staticSprites with the same layout, filled by transformScene. Only the type
     * and colour are copied at construction.
     */
    private int[][] staticSpritesTrans;
    /**
     * Pocket centres stored in the ball layout. Field 4 is ICON_DIAMETER - BALL_DIAMETER = 4
     * units, so collideBalls catches a ball once its centre is within (8 + 4) / 2 = 6 units of a
     * pocket centre. Fields 10 and 11 are 0, so pockets never move.
     */
    private int[][] pocketSprites;
    /**
     * Index 0 is the cue ball and 1 to 15 are the object balls; a pocketed ball's slot becomes
     * null. Fields: 0 sprite type; 1 group (3 cue, 0 black, 1 or 2 for the two sets); 2 and 3
     * centre; 4 and 5 diameter; 8 and 9 velocity per tick; 10 and 11 the movement still to make in
     * the current tick.
     */
    int[][] balls;
    /**
     * Pixel copies made by transformSprite. Field 1 keeps the group so the draw switch can pick a
     * sprite row.
     */
    private int[][] ballsTrans;
    /**
     * A single line from the cue ball centre out halfWidth units along the aim. It is rebuilt
     * whenever cueAngle changes or the cue ball moves.
     */
    private int[][] cueSprites;
    private int[][] cueSpritesTrans;
    /**
     * Each entry holds: fields 2 to 5, the start and end of the segment; field 6, its length;
     * fields 7 and 8, the unit direction; fields 9 and 10, the normal pointing into the table.
     */
    private int[][] cushions;
    /**
     * Six-field pixel copies that transformScene fills with the cushion endpoints.
     */
    private int[][] cushionsTrans;

    // Players
    public int[][] players;
    /**
     * players holds, per side: field 0, the controller (1 marks the computer in local play; in
     * network play it is compared with myId); field 1, the group to pot (3 while the table is
     * open, 1 or 2 for a set, 0 when on the black); field 2, the shots left in the turn.
     * networkGame switches turn handling to the messenger.
     */
    boolean networkGame = false;
    boolean returnToGame = false;

    // Input/state
    private boolean keyStates[];
    /**
     * Set when the player panel must be redrawn. The draw path clears it once the panel is drawn.
     */
    private boolean statusDirty;
    /**
     * Set when the camera, zoom or rotation changes. The next draw then repaints backBuffer.
     */
    private boolean sceneDirty;
    private boolean restored;
    /**
     * Set when the black goes down for a side already on the black. It is cleared if other balls
     * fell on the same shot or if the shot was a foul. At the end of the game, run treats the
     * current player as the winner when it is set and as the loser when it is not.
     */
    private boolean gameLost;
    /**
     * Set when the black is pocketed. From then on run stops stepping the game and shows the
     * result instead.
     */
    private boolean turnOver;

    // Misc timing
    private long startTime;

    // Messages
    String[] messageLines;
    private Font messageFont;
    private int messageY;
    /**
     * Frames the current message has been shown. At 30 the message is cleared, and while it is
     * below 30 run does not step the game, so play pauses.
     */
    private int messageTimer = 30;

    // Pocketed balls buffer
    private Vector pocketedBalls;

    // Assets
    private static Image ballsImage;
    public boolean chatBlinkOn = true;
	/**
	 * drawCue loads this for the quadrant of the aim and sets it back to null at the end of every
	 * call, so it is loaded again on each draw.
	 */
	private static Image cueStickImage;

	// Scratch arrays
    private int[] tmpA;
    /**
     * Scratch vectors for collideBalls: tmpA is the relative movement plus its length, tmpB is the
     * offset between centres plus its length, and tmpC is a unit vector. Every call overwrites all
     * three.
     */
    private int[] tmpB;
    private int[] tmpC;

	/**
	 * Table background. loadImages loads it, and each scene redraw loads it again, copies it into
	 * backBuffer and then drops it.
	 */
	public Image tableImage;
	AdManager app;

	/**
	 * Filled from the /lang resource in the constructor.
	 */
	private String[] languageLabels;
	private String[] languageNames;

	// Animation frame counters and last drawn positions of the balls
    private int ball1Frame, ball2Frame, ball6Frame, ball7Frame, ball9Frame, ball13Frame, ball15Frame;
    /**
     * Rolling animation per ball: a frame index from 0 to 4 advances whenever the ball's pixel x
     * differs from the x it was last drawn at.
     */
    private int ball3Frame, ball4Frame, ball8Frame, ball10Frame, ball11Frame, ball12Frame, ball14Frame, blackFrame;
    private int ball1LastX, ball2LastX, ball6LastX, ball7LastX, ball9LastX, ball13LastX, ball15LastX;
    private int ball3LastX, ball4LastX, ball8LastX, ball10LastX, ball11LastX, ball12LastX, ball14LastX, blackLastX;
    /**
     * Size in pixels of one cell in balls.png. The draw code picks the row by ball and the column
     * by animation frame.
     */
    private int spriteSize, spriteHeight;
    /**
     * Set once the balls have stopped and the turn has been handed over. It is cleared at the
     * start of every mode-3 step.
     */
    boolean settled = false;
    /**
     * Screen background image, loaded on the first paint.
     */
    Image ingameBg;
    /**
     * Set by touching one of the left or right arrow areas. While it is set, each paint sends the
     * matching key press again, so holding a touch keeps the cue turning.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    private int ticks;

    /**
     * Y positions of the group icons for player 0 and player 1. drawHud sets them.
     */
    private int chatButtonY;
    private int chatButtonYAlt;
    /**
     * Set when the end-of-game ad thread starts, so it starts only once. keyPressed clears it when
     * it starts MenuAdRunnable, and hideNotify returns to the menu only while it is set.
     */
    private boolean exitScheduled;

    /**
     * Sets up everything that does not depend on a game in progress: the sound switch, the screen
     * size and zoom limits, the square world, the static table sprites, the pockets, and the
     * cushions with their precomputed directions. It also reads the text tables from /lang. The
     * balls and the cue are built later, by run when mode is -1.
     */
    public PoolCanvas(AdManager app) {
        // Cells in balls.png are 13 by 13 pixels.
        this.spriteSize = 13;
        this.spriteHeight = 13;
        this.settled = false;
        this.ingameBg = null;
        this.leftHeld = false;
        this.rightHeld = false;
        this.ticks = 0;
        this.exitScheduled = false;

        this.app = app;
        this.stopped = false;
        // Holds the ball arrays pocketed during the current shot. The list is emptied once the
        // shot has been judged.
        this.pocketedBalls = new Vector();
        this.tmpA = new int[3];
        this.tmpB = new int[3];
        this.tmpC = new int[2];

        // One-time init
        if (this.app.soundOn) {
            System.out.println("setting issoundon true");
            SoundCanvas.setSoundEnabled(true);
        } else {
            System.out.println("setting issoundon false");
            SoundCanvas.setSoundEnabled(false);
        }
        // The screen is fixed at 360 by 360 pixels whatever the device reports. Every scale below
        // follows from this size.
        this.screenWidth = 360;

        this.screenHeight = 360;

        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;

        // A square screen counts as portrait, so orientation starts at 3 and scaleY maps the
        // table's long x axis onto screen y.
        if (this.screenWidth <= this.screenHeight) {
            this.orientation = 3;
        } else {
            this.orientation = 0;
        }

        if (this.orientation == 3) {

            // Both branches divide one more than a screen side by the world size: (361 << 16) /
            // (200 << 16) = 1.805.
            this.minScale = FixedMath.divide(
                    ((this.screenHeight + 1) << 16), Math.max(SCREEN_H_FP, SCREEN_W_FP));
            System.out.println("rt minScaleFP : " + (this.minScale >> 16));
        } else {
            this.minScale = FixedMath.divide(
                    ((this.screenWidth + 1) << 16), Math.max(SCREEN_H_FP, SCREEN_W_FP));
            System.out.println("minScaleFP : " + (this.minScale >> 16));
        }
        // 20 pixels for a ball diameter of 8 units gives 2.5.
        this.maxScale = FixedMath
                .divide((20 << 16), BALL_DIAMETER);
        System.out.println("maxScaleFP : " + (this.maxScale >> 16));

        this.tableW = Math.max(SCREEN_H_FP, SCREEN_W_FP);
        this.tableH = Math.max(SCREEN_H_FP, SCREEN_W_FP);
        this.tableCenterX = this.tableW / 2;
        this.tableCenterY = this.tableH / 2;
        this.tableOffsetX = (this.tableW - SCREEN_W_FP) / 2;
        this.tableOffsetY = (this.tableH - SCREEN_H_FP) / 2;

        this.statusWidth = 8;
        this.statusHeight = 210;
        this.statusX = 252;
        this.statusY = 142;
        // Integer division: 210 / 15 = 14 exactly, so a full meter is exactly 210 pixels tall.
        this.statusStep = this.statusHeight / this.powerSteps;

        // Eleven flags. 0 and 1 move up and down (cameraY minus and plus). 2 and 3 move left and
        // right. 4 is fire. 5 and 6 turn the cue. 7 and 8 rotate the view. 9 and 10 zoom.
        this.keyStates = new boolean[11];

        // Build table and pocket sprites
        this.staticSprites = new int[][] {

                // Table background
                new int[] { 4, 0x653c0f, this.tableOffsetX, this.tableOffsetY,
                        this.tableOffsetX + SCREEN_W_FP,
                        this.tableOffsetY + SCREEN_H_FP, BALL_DIAMETER << 1,
                        BALL_DIAMETER << 1 },

                // Outer felt area
                new int[] { 2, 0x008800, this.tableOffsetX + POCKET_INSET_X,
                        this.tableOffsetY + POCKET_INSET_Y,
                        this.tableOffsetX + POCKET_INSET_X + POCKET_W_FP,
                        this.tableOffsetY + POCKET_INSET_Y + POCKET_H_FP },

                // Playing area inside the cushions
                new int[] { 2, 0x006600, this.tableOffsetX + RAIL_INSET_X,
                        this.tableOffsetY + RAIL_INSET_Y,
                        this.tableOffsetX + RAIL_INSET_X + RAIL_W,
                        this.tableOffsetY + RAIL_INSET_Y + RAIL_H },

                // Circular holes - upper left
                new int[] { 6, 0x000000, this.tableOffsetX + ICON_OFFSET_X,
                        this.tableOffsetY + ICON_OFFSET_Y, ICON_DIAMETER,
                        ICON_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - upper middle
                new int[] { 6, 0x000000, this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2,
                        this.tableOffsetY + ICON_OFFSET_Y, ICON_DIAMETER,
                        ICON_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - upper right
                new int[] { 6, 0x000000, this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                        - ICON_OFFSET_X, this.tableOffsetY + ICON_OFFSET_Y,
                        ICON_DIAMETER, ICON_DIAMETER, 0, 360, 0, 0,
                        0, 0 },

                // Circular holes - down left
                new int[] { 6, 0x000000, this.tableOffsetX + ICON_OFFSET_X,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y, ICON_DIAMETER,
                        ICON_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - down middle
                new int[] { 6, 0x000000, this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y, ICON_DIAMETER,
                        ICON_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - down right
                new int[] {
                        6,
                        0x000000,
                        this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W - ICON_OFFSET_X,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y, ICON_DIAMETER,
                        ICON_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Baulk line
                new int[] { 0, 0x0000000, this.tableOffsetX + BAULK_X, this.tableOffsetY + BAULK_Y,
                        this.tableOffsetX + BAULK_X,
                        this.tableOffsetY + RAIL_INSET_Y + RAIL_H },

                // Baulk semicircle
                new int[] { 5, 0x0000000, this.tableOffsetX + BAULK_X, this.tableOffsetY + CUE_START_Y,
                        BALL_DIAMETER * 5, BALL_DIAMETER * 5, 90, 180 }

        };

        // Only the type and colour are copied. The coordinates are filled in by transformScene,
        // which setZoom calls before the first draw.
        this.staticSpritesTrans =
            new int[this.staticSprites.length][];
        for (int i = 0; i < this.staticSpritesTrans.length; i++) {
            this.staticSpritesTrans[i] =
                new int[this.staticSprites[i].length];
            this.staticSpritesTrans[i][0] = this.staticSprites[i][0];
            this.staticSpritesTrans[i][1] = this.staticSprites[i][1];
        }
        // The same centres as the black pocket circles above, in the circle layout, so
        // collideBalls can read the position from fields 2 and 3 and the size from field 4.
        this.pocketSprites = new int[][] {

                // Circular holes - upper left
                new int[] { 6, 0xffffff, this.tableOffsetX + ICON_OFFSET_X,
                        this.tableOffsetY + ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - upper middle
                new int[] { 6, 0xffffff,
                        this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2,
                        this.tableOffsetY + ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },

                // Circular holes - upper right
                new int[] {
                        6,
                        0xffffff,
                        this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                                - ICON_OFFSET_X, this.tableOffsetY + ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0,
                        0, 0, 0 },

                // Circular holes - down left
                new int[] {
                        6,
                        0xffffff,
                        this.tableOffsetX + ICON_OFFSET_X,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0,
                        0, 0, 0 },

                // Circular holes - down middle
                new int[] {
                        6,
                        0xffffff,
                        this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0,
                        0, 0, 0 },

                // Circular holes - down right
                new int[] {
                        6,
                        0xffffff,
                        this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                                - ICON_OFFSET_X,
                        this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                                - ICON_OFFSET_Y,
                        ICON_DIAMETER - BALL_DIAMETER,
                        ICON_DIAMETER - BALL_DIAMETER, 0, 360, 0,
                        0, 0, 0 },};
        // Define cushions array
        final int k =
            FixedMath.multiply(ICON_RADIUS, FixedMath.cos(51471));
        // k is ICON_RADIUS times the cosine of 51471, a quarter of the 205887 half turn, so k is
        // about 6 * 0.707 = 4.24 units: the x and y offset to a point on the pocket rim along a
        // diagonal. The jaw segments end there. The eighteen segments run clockwise in screen axes
        // around the rail: along the top, down the right, back along the bottom, up the left.
        this.cushions =
            new int[][] {
         // Cushion set 1
         new int[] { 0, 0,
                 this.tableOffsetX + ICON_OFFSET_X + k,
                 this.tableOffsetY + ICON_OFFSET_Y - k,
                 this.tableOffsetX + RAIL_INSET_X + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y, 0, 0, 0, 0, 0 },
         // Cushion set 2
         new int[] { 0, 0,
                 this.tableOffsetX + RAIL_INSET_X + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         - ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 0, 0, 0, 0, 0 },
         // Cushion set 3
         new int[] { 0, 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         - ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2 - k,
                 this.tableOffsetY + ICON_OFFSET_Y - k, 0, 0, 0, 0, 0 },
         // Cushion set 4
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2 + k,
                 this.tableOffsetY + ICON_OFFSET_Y - k,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         + ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 0, 0, 0, 0, 0 },
         // Cushion set 5
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         + ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W
                         - ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 0, 0, 0, 0, 0 },
         // Cushion set 6
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W
                         - ICON_DIAMETER, this.tableOffsetY + RAIL_INSET_Y,
                 this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                         - ICON_OFFSET_X - k,
                 this.tableOffsetY + ICON_OFFSET_Y - k, 0, 0, 0,
                 0, 0 },
         // Cushion set 7
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                         - ICON_OFFSET_X + k,
                 this.tableOffsetY + ICON_OFFSET_Y + k,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W,
                 this.tableOffsetY + RAIL_INSET_Y + ICON_DIAMETER, 0, 0, 0,
                 0, 0 },
         // Cushion set 8
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W,
                 this.tableOffsetY + RAIL_INSET_Y + ICON_DIAMETER,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H
                         - ICON_DIAMETER, 0, 0, 0, 0, 0 },
         // Cushion set 9
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H
                         - ICON_DIAMETER,
                 this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                         - ICON_OFFSET_X + k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y - k, 0, 0, 0, 0, 0 },
         // Cushion set 10
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X * 2 + RAIL_W
                         - ICON_OFFSET_X - k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y + k,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W
                         - ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H, 0, 0, 0, 0,
                 0 },
         // Cushion set 11
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W
                         - ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H, 0, 0, 0, 0,
                 0 },
         // Cushion set 12
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2 + k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y + k, 0, 0, 0, 0, 0 },
         // Cushion set 13
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2 - k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y + k,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         - ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H, 0, 0, 0, 0,
                 0 },
         // Cushion set 14
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + RAIL_W / 2
                         - ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H,
                 this.tableOffsetX + RAIL_INSET_X + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H, 0, 0, 0, 0,
                 0 },
         // Cushion set 15
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + RAIL_INSET_X + ICON_DIAMETER,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H,
                 this.tableOffsetX + ICON_OFFSET_X + k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y + k, 0, 0, 0, 0, 0 },
         // Cushion set 16
         new int[] {
                 0,
                 0,
                 this.tableOffsetX + ICON_OFFSET_X - k,
                 this.tableOffsetY + RAIL_INSET_Y * 2 + RAIL_H
                         - ICON_OFFSET_Y - k,
                 this.tableOffsetX + RAIL_INSET_X,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H
                         - ICON_DIAMETER, 0, 0, 0, 0, 0 },
         // Cushion set 17
         new int[] { 0, 0, this.tableOffsetX + RAIL_INSET_X,
                 this.tableOffsetY + RAIL_INSET_Y + RAIL_H
                         - ICON_DIAMETER,
                 this.tableOffsetX + RAIL_INSET_X,
                 this.tableOffsetY + RAIL_INSET_Y + ICON_DIAMETER, 0, 0,
                 0, 0, 0 },
         // Cushion set 18
         new int[] { 0, 0, this.tableOffsetX + RAIL_INSET_X,
                 this.tableOffsetY + RAIL_INSET_Y + ICON_DIAMETER,
                 this.tableOffsetX + ICON_OFFSET_X - k,
                 this.tableOffsetY + ICON_OFFSET_Y + k, 0, 0, 0, 0, 0 } };
         // Field 6 is the segment length. Dividing the end-minus-start vector by it gives the unit
         // direction in fields 7 and 8, and fields 9 and 10 turn that by a quarter turn to (-dy,
         // dx). The direction divides by the length, so a segment's two endpoints must differ.
         for (int i = 0; i < this.cushions.length; i++) {
             // Precompute length, direction and normal of each cushion
             this.cushions[i][6] = FixedMath.sqrt(FixedMath
                     .multiply(this.cushions[i][4] - this.cushions[i][2],
                             this.cushions[i][4] - this.cushions[i][2])
                     + FixedMath.multiply(this.cushions[i][5]
                             - this.cushions[i][3],
                             this.cushions[i][5] - this.cushions[i][3]));
             this.cushions[i][7] = FixedMath.divide(this.cushions[i][4]
                     - this.cushions[i][2], this.cushions[i][6]);
             this.cushions[i][8] = FixedMath.divide(this.cushions[i][5]
                     - this.cushions[i][3], this.cushions[i][6]);
             this.cushions[i][9] = -this.cushions[i][8];
             this.cushions[i][10] = this.cushions[i][7];
         }
         // Only the type and colour are copied. Six fields are enough because transformSprite
         // writes fields 2 to 5 for type 0.
         this.cushionsTrans = new int[this.cushions.length][6];
         for (int k2 = 0; k2 < this.cushionsTrans.length; k2++) {
             this.cushionsTrans[k2][0] = this.cushions[k2][0];
             this.cushionsTrans[k2][1] = this.cushions[k2][1];
         }
         // Reads /lang as a fixed sequence: a byte; a count and that many language names; two
         // bytes, a byte and a string; a count and that many labels; two strings; a counted list
         // that is read and dropped; and finally a count of byte-and-string pairs stored in
         // fileData and labels. Later code uses each pair together, passing labels[n] with
         // fileData[n] as the font id. Reading stops at the first IOException, so arrays after
         // that point are not filled here.
         try {
             final DataInputStream lang = new DataInputStream(
                     (getClass().getResourceAsStream("/lang")));
             lang.readByte();
             this.languageNames = new String[lang.readUnsignedByte()];
             for (int i = 0; i < this.languageNames.length; i++) {
                 this.languageNames[i] = lang.readUTF();
             }
             lang.readByte();
             lang.readByte();
             lang.readUnsignedByte();
             lang.readUTF();
             this.languageLabels = new String[lang.readUnsignedByte()];
             for (int i = 0; i < this.languageLabels.length; i++) {
                 this.languageLabels[i] = lang.readUTF();
                 System.out.println("ds[]->" + languageLabels[i]);
             }
             lang.readUTF();
             lang.readUTF();
             final String[] skippedLabels = new String[lang.readUnsignedByte()];
             for (int i = 0; i < skippedLabels.length; i++) {
                 skippedLabels[i] = lang.readUTF();
             }
             fileData = new byte[lang.readUnsignedByte()];
             labels = new String[fileData.length];
             for (int i = 0; i < fileData.length; i++) {
                 fileData[i] = lang.readByte();
                 labels[i] = lang.readUTF();
             }
             lang.close();
         }

         catch (final IOException e) {
             e.printStackTrace();
         }
         // Done constructing...
     }

    /**
     * Wraps Image.createImage: if the resource cannot be loaded it prints the file name and
     * returns null instead of throwing.
     */
    private static Image loadImage(final String filename) {
        Image img = null;
        try {
         img = Image.createImage(filename);
         return img;
     } catch (final Exception e) {
         System.out.println("Error in Create Image" + filename + " "
                 + e.toString());
         return null;
     }
    }

    /**
     * Prepares a new game. In network play it first takes the messenger; then it sets mode -1 and
     * starts a thread so run builds the rack. That thread returns once setup is done, and the
     * frame loop is started by showNotify after run makes the canvas current.
     */
    public final void startGame(final Gauge serverWaitProgress) {
        if (this.networkGame) {
            this.connection = this.app.game.messenger;
        }
        System.out.println("start game");
        this.mode = -1;
        this.running = true;
        new Thread(this).start();

    }

    /**
     * Applies the opponent's turn report held by the messenger. It acts only while
     * connection.ready is false and sets it true at the end, so a report is applied once. After a
     * foul report, if this device now moves, it gets two shots and the other side none. Otherwise
     * the mover gets one shot, or the reported turnShots when the mover is the opponent, and this
     * side gets none. Every branch except a foul report naming the opponent sets mode 1.
     */
    public final void sendTurn() {
        if (!this.connection.ready) {
            this.currentPlayer = this.connection.turnPlayer;
            if (this.connection.turnFoul == 1) {
                if (this.currentPlayer == this.myId) {
                    this.mode = 1;
                    this.players[this.currentPlayer][2] = 2;
                    this.players[this.currentPlayer == 0 ? 1 : 0][2] = 0;
                }

            } else {
                if (this.currentPlayer == this.myId) {
                    this.mode = 1;
                    this.players[this.currentPlayer][2] = 1;
                    this.players[this.currentPlayer == 0 ? 1 : 0][2] = 0;
                } else {
                    this.mode = 1;
                    this.players[this.currentPlayer][2] = this.connection.turnShots;
                    this.players[this.myId][2] = 0;
                }
            }
            this.connection.ready = true;
        }
    }

    // Joins words in to multiple lines and updates the message overlay
    private void showMessage(String text, final byte fontId) {
        // Wraps the text greedily. Each space-separated word goes on the current line if the
        // line's width plus the word fits in screenWidth - 5 = 355 pixels; otherwise the line is
        // stored and the word starts a new one. A single word wider than 355 pixels fails both
        // tests and is dropped. Lines keep their trailing space.
        this.messageFont = createFont(fontId);
        final Font font = this.messageFont;
        String currentLine = "", word = "";
        int lineWidth = 0 , i = 0;
        final Vector lineBuffer = new Vector(20);
        System.out.println("s " + text);
        final int spaceWidth = font.stringWidth(" ");
        // The added space ends the last word with a space, so the loop picks it up like the
        // others.
        text += " ";
        while (text.indexOf(" ") != -1) {
         word = text.substring(0, text.indexOf(" "));
         lineWidth = font.stringWidth(word);
         text = text.substring(text.indexOf(" ") + 1);
         if (lineWidth + i <= this.screenWidth - 5) {
             currentLine += word + " ";
         } else if (lineWidth <= this.screenWidth - 5) {
             lineBuffer.addElement(currentLine);
             currentLine = word + " ";
         }
         // i is the pixel width of the line so far, trailing space included. The next word's fit
         // test uses it.
         i = font.stringWidth(currentLine);
     }
     if (currentLine.length() > 0) {
         lineBuffer.addElement(currentLine);
     }
     final String[] lineStrings = new String[lineBuffer.size()];
     lineBuffer.copyInto(lineStrings);
     this.messageLines = lineStrings;
     // Messages start at y = centerX, 180 pixels. Setting messageTimer to 0 starts the 30-frame
     // display that run counts up, and play pauses until it ends.
     this.messageY = this.centerX;
     this.messageTimer = 0;
    }

    // Updates camera zoom
    private void setZoom(final int zoomFP) {
        // Clamps the zoom to [minScale, maxScale]; reaching either end also stops any automatic
        // zoom by zeroing zoomDelta. For example, 2.45 + 0.1 = 2.55 becomes 2.5. Every call marks
        // the scene dirty and transforms the table, cushions and cue again, so cueSprites must
        // exist before the first call; run builds them first.
        this.zoom = zoomFP;
        if (this.zoom < this.minScale) {
         this.zoom = this.minScale;
         this.zoomDelta = 0;
     } else if (this.zoom > this.maxScale) {
         this.zoom = this.maxScale;
         this.zoomDelta = 0;
     }
     this.sceneDirty = true;
     transformScene();
     transformCue();
    }

    // Recompute transformed sprite positions/sizes
    private void transformScene() {
        // Transforms every static sprite and cushion into pixels again. Balls are not handled
        // here; updateGame transforms them separately at the end of each step.
        System.out.println("in transfrom scene");
        for (int k = 0; k < this.staticSprites.length; k++) {
            transformSprite(this.staticSprites[k],
                    this.staticSpritesTrans[k]);
        }
        for (int k = 0; k < this.cushions.length; k++) {
            transformSprite(this.cushions[k], this.cushionsTrans[k]);
        }
    }

    // Update cue transforms using camera zoom
    private void transformCue() {
        for (int k = 0; k < this.cueSprites.length; k++) {
            transformSprite(this.cueSprites[k], this.cueSpritesTrans[k]);
        }
    }

    // Rebuild a single transformed sprite
    private void transformSprite(final int[] spriteData, final int[] transformedSpriteData) {
        // Writes integer pixel values into the copy and leaves fields 0 and 1 as they were at
        // creation. Circles and arcs (types 5 and 6) map only their anchor point through the
        // rotation, scale width and height by zoom, and subtract orientation * 90 from the start
        // angle so arcs turn with the view. Other types map two corner points. At zoom 1.805 the
        // world centre (100, 100) maps to 180.5 and is stored as 180.
        if (spriteData[0] == 5 || spriteData[0] == 6) {
            transformedSpriteData[2] = this.scaleX(spriteData[2], spriteData[3]) >> 16;
            transformedSpriteData[3] = this.scaleY(spriteData[2], spriteData[3]) >> 16;
            transformedSpriteData[4] = FixedMath.multiply(spriteData[4], this.zoom) >> 16;
            transformedSpriteData[5] = FixedMath.multiply(spriteData[5], this.zoom) >> 16;
            transformedSpriteData[6] = spriteData[6] - this.orientation * 90;
            transformedSpriteData[7] = spriteData[7];
            return;
        }
        transformedSpriteData[2] = this.scaleX(spriteData[2], spriteData[3]) >> 16;
        transformedSpriteData[3] = this.scaleY(spriteData[2], spriteData[3]) >> 16;
        transformedSpriteData[4] = this.scaleX(spriteData[4], spriteData[5]) >> 16;
        transformedSpriteData[5] = this.scaleY(spriteData[4], spriteData[5]) >> 16;
        if (spriteData[0] == 3 || spriteData[0] == 4) {
            transformedSpriteData[6] = FixedMath.multiply(spriteData[6], this.zoom) >> 16;
            transformedSpriteData[7] = FixedMath.multiply(spriteData[7], this.zoom) >> 16;
        }
    }

    // Map x/y through current rotation and zoom
    private int scaleX(final int xFP, final int yFP) {
        // Orientation 0 is the identity, 2 a half turn about the table centre, and 1 and 3 quarter
        // turns in opposite directions. The result stays in 16.16 and already includes zoom. At
        // orientation 3 the pre-zoom values are x' = y and y' = 200 - x, so the rack apex (143,
        // 100) goes to (100, 57) before scaling.
        if (this.orientation == 1) {
            return FixedMath.multiply(-(yFP - this.tableCenterY)
                    + this.tableCenterX, this.zoom);
        }
        if (this.orientation == 2) {
            return FixedMath.multiply(-(xFP - this.tableCenterX)
                    + this.tableCenterX, this.zoom);
        }
        if (this.orientation == 3) {
            return FixedMath.multiply(yFP - this.tableCenterY
                    + this.tableCenterX, this.zoom);
        }
        return FixedMath.multiply(xFP, this.zoom);
    }

    /**
     * Each case matches the case with the same orientation in scaleX; together they rotate (x, y)
     * about (tableCenterX, tableCenterY), so a change to one needs the same change in the other.
     */
    private int scaleY(final int xFP, final int yFP) {
        if (this.orientation == 1) {
            return FixedMath.multiply(xFP - this.tableCenterX
                    + this.tableCenterY, this.zoom);
        }
        if (this.orientation == 2) {
            return FixedMath.multiply(-(yFP - this.tableCenterY)
                    + this.tableCenterY, this.zoom);
        }
        if (this.orientation == 3) {
            return FixedMath.multiply(-(xFP - this.tableCenterX)
                    + this.tableCenterY, this.zoom);
        }
        return FixedMath.multiply(yFP, this.zoom);
    }

    /**
     * Steps orientation down, wrapping from 0 to 3, and rotates the camera position saved at the
     * start of this step so the same table point stays in view. With the centre at (100, 100) the
     * map is (x, y) to (y, 200 - x), so a camera at (120, 100) moves to (100, 80).
     */
    private void rotateLeft() {
        this.orientation--;
        if (this.orientation < 0) {
         this.orientation = 3;
     }
     this.cameraX = this.prevCameraY - this.tableCenterY + this.tableCenterX;
     this.cameraY = -(this.prevCameraX - this.tableCenterX) + this.tableCenterY;
     this.sceneDirty = true;
     transformScene();
     transformCue();
    }

    /**
     * Inverse of rotateLeft: (x, y) goes to (200 - y, x), so a camera at (120, 100) moves to (100,
     * 120).
     */
    private void rotateRight() {
        this.orientation++;
        if (this.orientation > 3) {
         this.orientation = 0;
     }
     this.cameraX = -(this.prevCameraY - this.tableCenterY) + this.tableCenterX;
     this.cameraY = this.prevCameraX - this.tableCenterX + this.tableCenterY;
     this.sceneDirty = true;
     transformScene();
     transformCue();
    }

    /**
     * Runs when the canvas becomes visible. It clears every key flag so no key stays pressed from
     * before the canvas was hidden, then reuses a game thread or starts a new one. If gameThread
     * exists and is either flagged running or alive, no thread starts, and running is set again
     * only if the thread is alive.
     */
    public final void showNotify() {
        for (int k = 0; k < this.keyStates.length; k++) {
         this.keyStates[k] = false;
     }
     if (this.gameThread != null
             && (this.running || this.gameThread.isAlive())) {
         if (this.gameThread.isAlive()) {
             this.running = true;
         }
         return;
     }
     this.gameThread = new Thread(this);
     this.running = true;
     this.gameThread.start();
    }

    /**
     * Leaves the game for menu screen 4 only when an exit has been scheduled and the game is not
     * over. It calls app.audio.stop(0), makes the app current and ends the frame loop by clearing
     * running.
     */
    public final void hideNotify() {
        if (this.exitScheduled && !this.turnOver) {
            this.app.audio.stop(0);
            this.app.nextScreen = 4;
            this.app.menuVisible = true;
            this.app.midlet.display.setCurrent(this.app);
            this.running = false;
        }
    }

    // Chooses a best shot for the AI
    private int[] computeComputerMove() {
        // Returns {angle, strength}. The first pass takes every ball the current side may play
        // (its own set, or any non-black ball when the group is 3) and every pocket. It borrows
        // the ball's fields 10 and 11 as the straight path to the pocket centre, and keeps the
        // pair only if collideBalls finds no other ball on that path and, when the path leaves the
        // rail box, collideCushion finds no cushion. Candidates are stored as {ball, pocket,
        // angle, strength}.
        final Vector qualifiedBalls = new Vector(15);
        int dx, dy;
        for (int i = 1; i < this.balls.length; i++) {
            if (this.balls[i] != null
                    && (this.balls[i][1] == this.players[this.currentPlayer][1] || this.players[this.currentPlayer][1] == 3
                            && this.balls[i][1] != 0)) {
                for (int j = 0; j < this.pocketSprites.length; j++) {
                    this.balls[i][10] = this.pocketSprites[j][2]
                            - this.balls[i][2];
                    this.balls[i][11] = this.pocketSprites[j][3]
                            - this.balls[i][3];
                    boolean collides = false;
                    for (int k = 0; k < this.balls.length; k++) {
                        if (this.balls[k] != null && i != k
                                && collideBalls(this.balls[i], this.balls[k], false, false)) {
                            collides = true;
                            // Setting k past the end stops the search at the first blocking ball.
                            k = this.balls.length;
                        }
                    }
                    boolean collidesCushion = false;
                    if (this.balls[i][2] - BALL_RADIUS + this.balls[i][10] < this.tableOffsetX + RAIL_INSET_X || this.balls[i][2] + BALL_RADIUS + this.balls[i][10] > this.tableOffsetX + RAIL_INSET_X + RAIL_W
                            || this.balls[i][3] - BALL_RADIUS + this.balls[i][11] < this.tableOffsetY + RAIL_INSET_Y || this.balls[i][3] + BALL_RADIUS + this.balls[i][11] > this.tableOffsetY + RAIL_INSET_Y + RAIL_H) {
                        for (int k = 0; k < this.cushions.length; k++) {
                            if (collideCushion(this.balls[i], this.cushions[k], false,
                                    false)) {
                                collidesCushion = true;
                                k = this.cushions.length;
                            }
                        }
                    }
                    if (!(collides || collidesCushion)) {
                        qualifiedBalls.addElement(new int[] { i, j, 0, 0 });
                    }
                    // Fields 10 and 11 are reset to 0 because the physics step reads them as
                    // movement still to make.
                    this.balls[i][10] = 0;
                    this.balls[i][11] = 0;
                }
            }
        }
        // The second pass works out where the cue ball must go. The contact point lies one ball
        // diameter behind the target, on the line from the pocket through the target, and the cue
        // ball's path to it goes into the cue ball's fields 10 and 11.
        for (int i = 0; i < qualifiedBalls.size(); i++) {
            final int[] test = (int[]) qualifiedBalls.elementAt(i);
            this.balls[test[0]][8] = this.pocketSprites[test[1]][2]
                    - this.balls[test[0]][2];
            this.balls[test[0]][9] = this.pocketSprites[test[1]][3]
                    - this.balls[test[0]][3];
            final int dist = FixedMath.sqrt(FixedMath.multiply(this.balls[test[0]][8],
                    this.balls[test[0]][8])
                    + FixedMath.multiply(this.balls[test[0]][9],
                            this.balls[test[0]][9]));
            this.balls[0][10] = this.balls[test[0]][2]
                    - FixedMath.multiply(FixedMath.divide(this.balls[test[0]][8],
                            dist), BALL_DIAMETER) - this.balls[0][2];
            this.balls[0][11] = this.balls[test[0]][3]
                    - FixedMath.multiply(FixedMath.divide(this.balls[test[0]][9],
                            dist), BALL_DIAMETER) - this.balls[0][3];
            final int dist2 = FixedMath.sqrt(FixedMath.multiply(this.balls[0][10],
                    this.balls[0][10])
                    + FixedMath.multiply(this.balls[0][11],
                            this.balls[0][11]));
            // The dot product of target-to-pocket and cue-to-contact, divided by both lengths, is
            // the cosine of the cut angle. Only positive values, meaning cuts under a right angle,
            // are kept.
            if (FixedMath.divide(FixedMath.multiply(this.balls[test[0]][8],
                    this.balls[0][10])
                    + FixedMath.multiply(this.balls[test[0]][9],
                            this.balls[0][11]),
                    FixedMath.multiply(dist, dist2)) > 0) {
                boolean collides = false;
                // The cue path is checked against every other ball except the target, which it is
                // meant to reach.
                for (int k = 1; k < this.balls.length; k++) {
                    if (this.balls[k] != null
                            && test[0] != k
                            && collideBalls(this.balls[0], this.balls[k], false,
                                    false)) {
                        collides = true;
                        k = this.balls.length;
                    }
                }
                if (!collides) {
                    // arccos gives an angle from the x axis of up to a half turn. When the path's
                    // y is negative the angle is mirrored to 411774 - angle, so the result covers
                    // the full turn.
                    test[2] = FixedMath.arccos(FixedMath.divide(this.balls[0][10],
                            dist2));
                    if (this.balls[0][11] < 0) {
                        test[2] = 411774 - test[2];
                    }
                    // This is sqrt(MIN_SPEED^2 + 2 * UNIT * dist * powerSteps), where 131072 = 2
                    // << 16 is the fixed-point 2. The same form appears in the fallbacks below.
                    final int x = FixedMath.multiply(MIN_SPEED, MIN_SPEED)
                            + FixedMath.multiply(131072, FixedMath.multiply(UNIT, dist * this.powerSteps));
                    final int speedNeeded = FixedMath.sqrt(x);
                    // r is the distance between the two centres at contact, (8 + 8) / 2 = 8 units
                    // for equal balls. dx and dy are then the unit line of centres at contact.
                    final int r = (this.balls[0][4] + this.balls[test[0]][4]) / 2;
                    dx = FixedMath.divide(this.balls[0][2] + this.balls[0][10]
                            - this.balls[test[0]][2], r);
                    dy = FixedMath.divide(this.balls[0][3] + this.balls[0][11]
                            - this.balls[test[0]][3], r);
                    final int inverseSpeed = FixedMath.multiply(
                            FixedMath.divide(this.balls[0][10], dist2), dx)
                            + FixedMath.multiply(FixedMath.divide(
                                    this.balls[0][11], dist2), dy);
                    final int numerator = FixedMath.sqrt(FixedMath.multiply(
                            FixedMath.divide(speedNeeded, inverseSpeed),
                            FixedMath.divide(speedNeeded, inverseSpeed))
                            + FixedMath.multiply(131072, FixedMath.multiply(UNIT, dist2
                                    * this.powerSteps)));
                    final int power = FixedMath.divide(numerator,
                            SCREEN_W_FP);
                    // Only power in [0, 1) is kept. strength = (power * 15 >> 16) + 1, so 0.5
                    // (32768) gives 7 + 1 = 8, and the range is 1 to 15. A dropped entry moves the
                    // index back by one so the next entry is not skipped.
                    if (power < FP_ONE && power >= 0) {
                        test[3] = (power * this.powerSteps >> 16) + 1;
                    } else {
                        qualifiedBalls.removeElementAt(i);
                        i--;
                    }
                } else {
                    qualifiedBalls.removeElementAt(i);
                    i--;
                }
            } else {
                qualifiedBalls.removeElementAt(i);
                i--;
            }
            // Scratch fields are cleared for the same reason as in the first pass.
            this.balls[test[0]][8] = 0;
            this.balls[test[0]][9] = 0;
            this.balls[0][10] = 0;
            this.balls[0][11] = 0;
        }
        // If there are no moves, try to make any kind of move
        if (qualifiedBalls.size() == 0) {
            // Fallback: aims the cue ball straight at the centre of any playable ball that has a
            // clear path. The power is the same estimate plus a random amount below 0.5, capped at
            // 1.0.
            for (int i = 1; i < this.balls.length; i++) {
                if (this.balls[i] != null
                        && (this.balls[i][1] == this.players[this.currentPlayer][1] || this.players[this.currentPlayer][1] == 3
                                && this.balls[i][1] != 0)) {
                    this.balls[0][10] = this.balls[i][2] - this.balls[0][2];
                    this.balls[0][11] = this.balls[i][3] - this.balls[0][3];
                    boolean collides = false;
                    for (int j = 0; j < this.balls.length; j++) {
                        if (this.balls[j] != null && i != j
                                && collideBalls(this.balls[0], this.balls[j], false, false)) {
                            collides = true;
                            j = this.balls.length;
                        }
                    }
                    if (!collides) {
                        final int dist = FixedMath.sqrt(FixedMath.multiply(
                                this.balls[0][10], this.balls[0][10])
                                + FixedMath.multiply(this.balls[0][11],
                                        this.balls[0][11]));
                        int angle = FixedMath.arccos(FixedMath.divide(
                                this.balls[0][10], dist));
                        if (this.balls[0][11] < 0) {
                            angle = 411774 - angle;
                        }
                        int power = FixedMath.divide(FixedMath.sqrt(FixedMath
                                .multiply(MIN_SPEED, MIN_SPEED)
                                + FixedMath.multiply(131072, FixedMath.multiply(UNIT, dist
                                        * this.powerSteps))),
                                SCREEN_W_FP)
                                + randomInt(FP_ONE / 2);
                        if (power > FP_ONE) {
                            power = FP_ONE;
                        }
                        qualifiedBalls.addElement(new int[] { i, 0, angle,
                                (power * this.powerSteps >> 16) + 1 });
                    }
                    this.balls[0][10] = 0;
                    this.balls[0][11] = 0;
                }
            }
            // Otherwise aim at a random ball of the player's group
            if (qualifiedBalls.size() == 0) {
                // Draws random indices until one is a present ball the side may play; it rejects
                // the same balls the eligibility test above rejects.
                int m = randomInt(this.balls.length - 1) + 1;
                while (this.balls[m] == null
                        || ((this.players[this.currentPlayer][1] == 3 || this.balls[m][1] != this.players[this.currentPlayer][1]) && (this.players[this.currentPlayer][1] != 3 || this.balls[m][1] == 0))) {
                    m = randomInt(this.balls.length - 1) + 1;
                }
                this.balls[0][8] = this.balls[m][2] - this.balls[0][2];
                this.balls[0][9] = this.balls[m][3] - this.balls[0][3];
                final int dist = FixedMath.sqrt(FixedMath.multiply(this.balls[0][8],
                        this.balls[0][8])
                        + FixedMath.multiply(this.balls[0][9],
                                this.balls[0][9]));
                int angle = FixedMath.arccos(FixedMath.divide(this.balls[0][8], dist));
                if (this.balls[0][9] < 0) {
                    angle = 411774 - angle;
                }
                int power = FixedMath.divide(FixedMath.sqrt(FixedMath.multiply(
                        MIN_SPEED, MIN_SPEED)
                        + FixedMath.multiply(131072, FixedMath.multiply(UNIT, dist
                                * this.powerSteps))),
                        SCREEN_W_FP)
                        + randomInt(FP_ONE / 2);
                if (power > FP_ONE) {
                    power = FP_ONE;
                }
                this.balls[0][8] = 0;
                this.balls[0][9] = 0;
                return new int[] { angle, (power * this.powerSteps >> 16) + 1 };
            }
            final int[] test = (int[]) qualifiedBalls.elementAt(randomInt(qualifiedBalls.size()));
            return new int[] { test[2], test[3] };
        }
        // With candidates from the second pass, one is chosen at random, and its stored angle and
        // strength become the move.
        final int[] test = (int[]) qualifiedBalls.elementAt(randomInt(qualifiedBalls.size()));
        return new int[] { test[2], test[3] };
    }

    // Draws the cue stick sprite for the current angle
    private void drawCue(final Graphics g, final int x, final int y) {
        int convAngle = 0;
        int quadrant = 0;
        // Converts the angle to whole degrees, with 205887 standing for 180; for example, cueAngle
        // 102943 gives 89. The quadrant picks the strip image to load. cueStickImage is null on
        // entry because every call clears it at the end, so the load happens on each call.
        convAngle = this.cueAngle * 180 / 205887;

        // to identify the quandrant with the angle
        if (convAngle >= 0 && convAngle <= 90) {
            quadrant = 1;
            if (cueStickImage == null) {
                cueStickImage = loadImage("/cuestick_1.png");
            }
        } else if (convAngle > 90 && convAngle <= 180) {
            quadrant = 2;
            if (cueStickImage == null) {
                cueStickImage = loadImage("/cuestick_4.png");
            }
        } else if (convAngle > 180 && convAngle <= 270) {
            quadrant = 3;
            if (cueStickImage == null) {
                cueStickImage = loadImage("/cuestick_3.png");
            }
        } else {
            quadrant = 4;
            if (cueStickImage == null) {
                cueStickImage = loadImage("/cuestick_2.png");
            }
        }
        // Inside a quadrant, the angle from the nearest axis is split into 10-degree buckets. Each
        // bucket draws one slice of the strip (source x, width, and 148 pixels high) at an offset
        // from the cue ball point. For 47 degrees (quadrant 1, bucket 4), the 106-pixel slice at
        // source x 190 is drawn at (x - 108, y - 35).
        switch (quadrant) {
        case 1:
            convAngle = convAngle / 10;
            System.out.println("cangle : quadrant ==> " + (this.cueAngle * 180 / 205887) + " : " + quadrant);
            switch (convAngle) {
            case 0:
                // Below 3 degrees the narrow 5-pixel slice is used instead of the 34-pixel one.
                if (this.cueAngle * 180 / 205887 > 2) {
                    drawSprite(g, x - 30, y, cueStickImage, 5, 0, 34,
                            148);
                } else {
                    drawSprite(g, x - 2, y, cueStickImage, 0, 0, 5, 148);
                }
                break;
            case 1:
                drawSprite(g, x - 30, y, cueStickImage, 5, 0, 34, 148);
                break;
            case 2:
                drawSprite(g, x - 63, y - 9, cueStickImage, 40, 0, 63, 148);
                break;
            case 3:
                drawSprite(g, x - 88, y - 20, cueStickImage, 102, 0, 88,
                        148);
                break;
            case 4:
                drawSprite(g, x - 108, y - 35, cueStickImage, 190, 0, 106,
                        148);
                break;
            case 5:
                drawSprite(g, x - 128, y - 54, cueStickImage, 296, 0, 123,
                        148);
                break;
            case 6:
                drawSprite(g, x - 135, y - 79, cueStickImage, 419, 0, 136,
                        148);
                break;
            case 7:
                System.out.println("in case 7");
                drawSprite(g, x - 146, y - 104, cueStickImage, 555, 0, 144,
                        148);
                break;
            case 8:
            case 9:
                System.out.println("in case 8");
                drawSprite(g, x - 151, y - 145, cueStickImage, 699, 0, 148,
                        148);
                break;
            }
            break;
        case 2:
            // Quadrant 2 counts down from 180 so that bucket 0 is nearest the axis; quadrant 3
            // counts up from 180 and quadrant 4 down from 360.
            convAngle = 180 - (this.cueAngle * 180 / 205887);
            convAngle = convAngle / 10;
            switch (convAngle) {
            case 0:
                if (180 - (this.cueAngle * 180 / 205887) > 2) {
                    drawSprite(g, x - 32, y - 148, cueStickImage,
                            5, 0, 34, 148);
                } else {
                    drawSprite(g, x, y - 148, cueStickImage, 0, 0,
                            5, 148);
                }
                break;
            case 1:
                drawSprite(g, x - 32, y - 148, cueStickImage, 5, 0, 34, 148);
                break;
            case 2:
                drawSprite(g, x - 63, y - 148 + 10, cueStickImage, 39, 0,
                        63, 148);
                break;
            case 3:
                drawSprite(g, x - 86, y - 148 + 22, cueStickImage, 100, 0,
                        88, 148);
                break;
            case 4:
                drawSprite(g, x - 110, y - 148 + 38, cueStickImage, 190,
                        0, 106, 148);
                break;
            case 5:
                drawSprite(g, x - 124, y - 148 + 56, cueStickImage, 296,
                        0, 123, 148);
                break;
            case 6:
                drawSprite(g, x - 137, y - 148 + 78, cueStickImage, 419,
                        0, 136, 148);
                break;
            case 7:
                drawSprite(g, x - 146, y - 148 + 103, cueStickImage, 555,
                        0, 143, 148);
                break;
            case 8:
            case 9:
                // The buckets nearest a quadrant boundary load the neighbouring quadrant's strip
                // before drawing.
                cueStickImage = loadImage("/cuestick_1.png");
                drawSprite(g, x - 151, y - 145, cueStickImage, 699, 0,
                        148, 148);
                break;
            }
            break;
        case 3:
            convAngle = ((this.cueAngle * 180 / 205887) - 180);

            convAngle = convAngle / 10;
            switch (convAngle) {
            case 0:
                cueStickImage = loadImage("/cuestick_4.png");
                drawSprite(g, x, y - 148, cueStickImage, 0, 0, 5, 148);
                break;
            case 1:
                drawSprite(g, x, y - 148, cueStickImage, 0, 0, 34, 148);
                break;
            case 2:
                drawSprite(g, x, y - 148 + 10, cueStickImage, 34, 0, 64,
                        148);
                break;
            case 3:
                drawSprite(g, x, y - 148 + 23, cueStickImage, 98, 0, 87,
                        148);
                break;
            case 4:
                drawSprite(g, x, y - 148 + 38, cueStickImage, 185, 0, 106,
                        148);
                break;
            case 5:
                drawSprite(g, x, y - 148 + 59, cueStickImage, 291, 0, 123,
                        148);
                break;
            case 6:
                drawSprite(g, x, y - 148 + 80, cueStickImage, 415, 0, 135,
                        148);
                break;
            case 7:
                drawSprite(g, x, y - 148 + 106, cueStickImage, 550, 0, 144,
                        148);
                break;
            case 8:
            case 9:
                drawSprite(g, x, y - 2, cueStickImage, 695, 0, 148, 148);
                break;
            }
            break;
        case 4:
            convAngle = 360 - (this.cueAngle * 180 / 205887);
            convAngle = convAngle / 10;
            switch (convAngle) {
            case 0:
                cueStickImage = loadImage("/cuestick_1.png");
                drawSprite(g, x, y, cueStickImage, 0, 0, 5, 148);
                break;
            case 1:
                drawSprite(g, x, y, cueStickImage, 0, 0, 34, 148);
                break;
            case 2:
                drawSprite(g, x, y - 9, cueStickImage, 34, 0, 64, 148);
                break;
            case 3:
                drawSprite(g, x, y - 20, cueStickImage, 97, 0, 88, 148);
                break;
            case 4:
                drawSprite(g, x, y - 37, cueStickImage, 186, 0, 106, 148);
                break;
            case 5:
                drawSprite(g, x, y - 59, cueStickImage, 290, 0, 124, 148);
                break;
            case 6:
                drawSprite(g, x, y - 79, cueStickImage, 415, 0, 135, 148);
                break;
            case 7:
                drawSprite(g, x, y - 106, cueStickImage, 555, 0, 143, 148);
                break;
            case 8:
            case 9:
                cueStickImage = loadImage("/cuestick_3.png");
                drawSprite(g, x, y, cueStickImage, 718, 0, 151, 148);
                break;
            }
            break;
        }
        // Clearing the image after each draw means no strip is kept between draws.
        cueStickImage = null;
    }

    // This is used to do the bulk of the gameplay logic
    // - if g is null, the game advances by a single step
    // - otherwise the current scene is drawn to g
    private synchronized void updateGame(final Graphics g) {
        int x, y, previousAngle;
        int i, j, k;
        boolean collided;
        // Step branch. The camera position at the start is saved for the rotate methods and for
        // detecting camera movement at the end. Each mode then handles its input and motion, after
        // which the camera is clamped, the draw offsets are recomputed and every ball is
        // transformed again. An exception ends the step with the state left as far as it got.
        if (g == null) {
         try {
             int speed;
             this.prevCameraX = this.cameraX;
             this.prevCameraY = this.cameraY;
             // Mode 4, cue ball in hand. Each held direction key moves the cue ball one diameter,
             // 8 units, along the axis CUE_BALL_MOVES gives for the current orientation. The ball
             // is then clamped across between the left rail plus a radius and the baulk line, and
             // down to inside the rails plus a radius.
             if (this.mode == 4) {
                 System.out.println(" in mode==4");
                 if (this.keyStates[0]) {
                     this.balls[0][CUE_BALL_MOVES[0][this.orientation << 1]] += CUE_BALL_MOVES[0][(this.orientation << 1) + 1]
                             * BALL_DIAMETER;
                 }
                 if (this.keyStates[1]) {
                     this.balls[0][CUE_BALL_MOVES[1][this.orientation << 1]] += CUE_BALL_MOVES[1][(this.orientation << 1) + 1]
                             * BALL_DIAMETER;
                 }
                 if (this.keyStates[2]) {
                     this.balls[0][CUE_BALL_MOVES[2][this.orientation << 1]] += CUE_BALL_MOVES[2][(this.orientation << 1) + 1]
                             * BALL_DIAMETER;
                 }
                 if (this.keyStates[3]) {
                     this.balls[0][CUE_BALL_MOVES[3][this.orientation << 1]] += CUE_BALL_MOVES[3][(this.orientation << 1) + 1]
                             * BALL_DIAMETER;
                 }
                 if (this.balls[0][2] < this.tableOffsetX + RAIL_INSET_X
                         + BALL_RADIUS) {
                     this.balls[0][2] = this.tableOffsetX + RAIL_INSET_X
                             + BALL_RADIUS;
                 } else if (this.balls[0][2] > this.tableOffsetX
                         + BAULK_X) {
                     this.balls[0][2] = this.tableOffsetX + BAULK_X;
                 }
                 if (this.balls[0][3] < this.tableOffsetY + RAIL_INSET_Y
                         + BALL_RADIUS) {
                     this.balls[0][3] = this.tableOffsetY + RAIL_INSET_Y
                             + BALL_RADIUS;
                 } else if (this.balls[0][3] > this.tableOffsetY
                         + RAIL_INSET_Y + RAIL_H - BALL_RADIUS) {
                     this.balls[0][3] = this.tableOffsetY + RAIL_INSET_Y
                             + RAIL_H - BALL_RADIUS;
                 }
                 // The camera follows the cue ball. scaleX / zoom is the ball's position in the
                 // rotated world without zoom, which is the frame cameraX uses.
                 this.cameraX = FixedMath.divide(this.scaleX(this.balls[0][2],
                         this.balls[0][3]), this.zoom);
                 this.cameraY = FixedMath.divide(this.scaleY(this.balls[0][2],
                         this.balls[0][3]), this.zoom);
                 // Fire ends placement and points the aim line from the new spot. The flag is
                 // cleared so the same press is not read again on the next step.
                 if (this.keyStates[4]) {
                     this.mode = 1;
                     System.out.println("mode changed to 1 from 5");
                     this.cueSprites[0][2] = this.balls[0][2];
                     this.cueSprites[0][3] = this.balls[0][3];
                     this.cueSprites[0][4] = this.balls[0][2]
                             + FixedMath.multiply(halfWidth,
                                     FixedMath.sin(this.cueAngle));
                     this.cueSprites[0][5] = this.balls[0][3]
                             + FixedMath.multiply(halfWidth,
                                     FixedMath.cos(this.cueAngle));
                     this.transformCue();
                     this.keyStates[4] = false;
                 }
             } else if (this.mode == 5) {
                 // Mode 5, choosing a set after balls of both sets were potted. Left picks set 1
                 // and right set 2; fire confirms and gives the other side the opposite set.
                 System.out.println("in mode 5");
                 if (this.keyStates[2]) {
                     this.players[this.currentPlayer][1] = 1;
                 } else if (this.keyStates[3]) {
                     this.players[this.currentPlayer][1] = 2;
                 }
                 if (this.keyStates[4]) {
                     this.mode = 1;
                     // nextPlayer wraps to 0 after the last side.
                     int nextPlayer = this.currentPlayer + 1;
                     if (nextPlayer == this.players.length) {
                         nextPlayer = 0;
                     }
                     if (this.players[this.currentPlayer][1] == 2) {
                         this.players[nextPlayer][1] = 1;
                     } else if (this.players[this.currentPlayer][1] == 1) {
                         this.players[nextPlayer][1] = 2;
                     }
                     this.keyStates[4] = false;
                     this.statusDirty = true;
                 }
             } else {
                 // In other modes the direction keys pan the camera by one ball diameter per step.
                 // In mode 1 the left and right keys also turn the cue, because they set flags 5
                 // and 6 together with 2 and 3.
                 if (this.keyStates[0]) {
                     this.cameraY -= BALL_DIAMETER;
                 }
                 if (this.keyStates[1]) {
                     this.cameraY += BALL_DIAMETER;
                 }
                 if (this.keyStates[2]) {
                     this.cameraX -= BALL_DIAMETER;
                 }
                 if (this.keyStates[3]) {
                     this.cameraX += BALL_DIAMETER;
                 }
             }
             // Rotation flags are cleared after use, so one press gives one quarter turn.
             if (this.keyStates[7]) {
                 System.out.println("rotate left called");
                 this.rotateLeft();
                 this.keyStates[7] = false;
             }
             if (this.keyStates[8]) {
                 System.out.println("rotate right called");
                 this.rotateRight();
                 this.keyStates[8] = false;
             }
             // Zoom keys apply on every step while held, 0.1 per step. Any pending zoomDelta, such
             // as the one set after a shot, is added as well.
             if (this.keyStates[9]) {
                 this.zoom += STEP;
                 this.setZoom(this.zoom);
             } else if (this.keyStates[10]) {
                 this.zoom -= STEP;
                 this.setZoom(this.zoom);
             }
             if (this.zoomDelta != 0) {
                 this.setZoom(this.zoom + this.zoomDelta);
             }
             // Mode 1, aiming. Turning by hand adds (spinCount / 7 + 1) * 571 per step: 571 for
             // steps 1 to 6, 1142 from the seventh and 1713 from the fourteenth, so a held key
             // speeds up. Fire moves to mode 2 with the meter at 0 and rising.
             if (this.mode == 1) {
                 previousAngle = this.cueAngle;
                 if (this.computerMove == null) {
                     if (!this.networkGame) {
                         if (this.keyStates[5]) {
                             this.spinCount++;
                             this.cueAngle -= (this.spinCount / 7 + 1)
                                     * 571;
                             System.out.println(FixedMath
                                     .integerPart(this.cueAngle)
                                     + " >>"
                                     + (this.cueAngle * 180 / 205887));
                         } else if (this.keyStates[6]) {
                             this.spinCount++;
                             this.cueAngle += (this.spinCount / 7 + 1)
                                     * 571;
                             System.out.println(FixedMath
                                     .integerPart(this.cueAngle)
                                     + " >>"
                                     + (this.cueAngle * 180 / 205887));
                         } else {
                             this.spinCount = 0;
                         }
                         if (this.keyStates[4]) {
                             this.mode = 2;
                             this.shotStrength = 0;
                             this.shotDirection = 1;
                             this.keyStates[4] = false;
                             this.aiming = true;
                         }
                     } else {
                         // In network play only the side whose controller id equals myId may aim.
                         if (this.players[this.currentPlayer][0] == this.myId) {
                             if (this.keyStates[5]) {
                                 this.spinCount++;
                                 this.cueAngle -= (this.spinCount / 7 + 1)
                                         * 571;
                             } else if (this.keyStates[6]) {
                                 this.spinCount++;
                                 this.cueAngle += (this.spinCount / 7 + 1)
                                         * 571;
                             } else {
                                 this.spinCount = 0;
                             }
                             if (this.keyStates[4]) {
                                 this.mode = 2;
                                 this.shotStrength = 0;
                                 this.shotDirection = 1;
                                 this.aiming = true;
                                 this.keyStates[4] = false;
                             }
                         }
                     }
                 } else {
                     // The computer turns toward computerMove[0] with the same accelerating step.
                     // It picks the direction by whether the gap is under a half turn, and lands
                     // exactly on the target once it is within one step. Reaching the target
                     // starts the meter.
                     if (this.cueAngle > this.computerMove[0]) {
                         this.spinCount++;
                         int move = (this.spinCount / 7 + 1)
                                 * 571;
                         if (this.cueAngle - this.computerMove[0] < 205887) {
                             move = -move;
                         }
                         if (Math.abs(this.cueAngle + 411774
                                 - (this.computerMove[0] + 411774)) < Math
                                 .abs(move)) {
                             this.cueAngle = this.computerMove[0];
                         } else {
                             this.cueAngle += move;
                         }
                     } else if (this.cueAngle < this.computerMove[0]) {
                         this.spinCount++;
                         int move = (this.spinCount / 7 + 1)
                                 * 571;
                         if (this.computerMove[0] - this.cueAngle > 205887) {
                             move = -(this.spinCount / 7 + 1)
                                     * 571;
                         }
                         if (Math.abs(this.cueAngle + 411774
                                 - (this.computerMove[0] + 411774)) < Math
                                 .abs(move)) {
                             this.cueAngle = this.computerMove[0];
                         } else {
                             this.cueAngle += move;
                         }
                     } else {
                         this.spinCount = 0;
                         this.mode = 2;
                         this.shotStrength = 0;
                         this.shotDirection = 1;
                         this.aiming = true;
                     }
                 }
                 // Keeps cueAngle in [0, 411774).
                 if (this.cueAngle < 0) {
                     this.cueAngle += 411774;
                 }
                 if (this.cueAngle >= 411774) {
                     this.cueAngle -= 411774;
                 }
                 // The aim line is rebuilt only when the angle changed. It runs from the cue ball
                 // centre out halfWidth along (sin, cos).
                 if (this.cueAngle != previousAngle) {
                     this.cueSprites[0][4] = this.balls[0][2]
                             + FixedMath.multiply(halfWidth, FixedMath
                                     .sin(this.cueAngle));
                     this.cueSprites[0][5] = this.balls[0][3]
                             + FixedMath.multiply(halfWidth, FixedMath
                                     .cos(this.cueAngle));
                     this.transformCue();
                 }
             } else if (this.mode == 2) {
                 // Mode 2. The meter moves one step per tick and reverses at 0 and at powerSteps,
                 // so it runs 0, 1, ... 15, 14, ... 0 and repeats.
                 this.shotStrength += this.shotDirection;
                 if (this.shotStrength == this.powerSteps
                         || this.shotStrength == 0) {
                     this.shotDirection = -this.shotDirection;
                 }
                 if (this.computerMove == null) {
                     if (!this.networkGame) {
                         try {
                             // Fire shoots. The velocity per tick is 200 * strength / 15 times
                             // (sin, cos) of the aim, divided by 15. For strength 7 that is 200 *
                             // 7 / 15 = 93.3, which becomes about 6.2 units per tick.
                             if (this.keyStates[4]) {
                                 this.aiming = false;
                                 // Meter values from 8 to 15 all shoot as 7.
                                 if (this.shotStrength >= 8) {
                                     this.shotStrength = 7;
                                 }
                                 this.mode = 3;
                                 x = FixedMath.multiply(
                                         FP_ONE * 200,
                                         FixedMath
                                                 .divide(this.shotStrength << 16,
                                                         (60 << 16) / 4));
                                 this.balls[0][8] = FixedMath.multiply(x,
                                         FixedMath.sin(this.cueAngle)) / this.powerSteps;
                                 this.balls[0][9] = FixedMath.multiply(x,
                                         FixedMath.cos(this.cueAngle)) / this.powerSteps;
                                 this.keyStates[4] = false;
                                 // A shot uses up one of the turn's shots, sets firstHit to 3
                                 // until a ball is struck, and starts an automatic zoom-out unless
                                 // the zoom is already at the minimum.
                                 this.players[this.currentPlayer][2]--;
                                 this.firstHit = 3;
                                 this.statusDirty = true;
                                 if (this.zoom != this.minScale) {
                                     this.zoomDelta = -STEP;
                                 }
                                 if (soundEnabled) {
                                     super.playSound(1, 1);
                                 }
                             }
                         } catch (final Exception ee) {
                             ee.printStackTrace();
                         }
                     } else {
                         if (this.players[this.currentPlayer][0] == this.myId) {
                             try {
                                 if (this.keyStates[4]) {
                                     this.aiming = false;
                                     if (this.shotStrength >= 8) {
                                         this.shotStrength = 7;
                                     }
                                     this.mode = 3;
                                     x = FixedMath
                                             .multiply(
                                                     FP_ONE * 200,
                                                     FixedMath
                                                             .divide(
                                                                     (this.shotStrength << 16),
                                                                     (60 << 16) / 4));
                                     this.balls[0][8] = FixedMath.multiply(x,
                                             FixedMath.sin(this.cueAngle)) / this.powerSteps;
                                     this.balls[0][9] = FixedMath.multiply(x,
                                             FixedMath.cos(this.cueAngle)) / this.powerSteps;
                                     this.keyStates[4] = false;
                                     this.players[this.currentPlayer][2]--;
                                     this.firstHit = 3;
                                     this.statusDirty = true;
                                     if (this.zoom != this.minScale) {
                                         this.zoomDelta = -STEP;
                                     }
                                     if (soundEnabled) {
                                         super.playSound(1, 1);
                                     }
                                     System.out
                                             .println("************** sending data *******************");
                                     // The shot is sent as a '2#' request for the current room
                                     // carrying velocity, mode, angle, strength and firstHit,
                                     // separated by commas. The same request type 4 also carries
                                     // the turn handover message further down.
                                     final String data = MessageBuilder
                                             .sendRequest(
                                                     RoomMenu.currentRoomId,
                                                     "2#"
                                                             + this.balls[0][8]
                                                             + ","
                                                             + this.balls[0][9]
                                                             + ","
                                                             + this.mode
                                                             + ","
                                                             + this.cueAngle
                                                             + ","
                                                             + this.shotStrength
                                                             + ","
                                                             + this.firstHit,
                                                     this.currentPlayer);
                                     this.connection.sendRequest(4, data);
                                     System.out
                                             .println("balls[0][8] " + this.balls[0][8]);
                                     System.out
                                             .println("balls[0][9] " + this.balls[0][9]);
                                     System.out.println("mode " + this.mode);
                                     System.out.println("cuueangle " + this.cueAngle);
                                     System.out
                                             .println("shotStrengthGaugeValue "
                                                     + this.shotStrength);
                                     System.out.println("firstBallHitColor "
                                             + this.firstHit);
                                 }
                             } catch (final Exception ee) {
                                 ee.printStackTrace();
                             }
                         }
                     }
                 } else // this.computerMove !=null)
                 {
                     try {
                         // The computer fires when the bouncing meter reaches its chosen strength.
                         // The angle is set exactly, and the strength is capped at 7 as for a
                         // person.
                         if (this.shotStrength == this.computerMove[1]) {
                             this.aiming = false;
                             this.mode = 3;
                             this.cueAngle = this.computerMove[0];
                             System.out
                                     .println("computerMove[1] ++++++++++++++ "
                                             + this.computerMove[1]);
                             if (this.computerMove[1] >= 8) {
                                 this.computerMove[1] = 7;
                             }
                             x = FixedMath
                                     .multiply(
                                             FP_ONE * 200,
                                             FixedMath
                                                     .divide(
                                                             (this.computerMove[1] << 16),
                                                             (60 << 16) / 4));
                             this.balls[0][8] = FixedMath.multiply(x,
                                     FixedMath.sin(this.cueAngle))
                                     / this.powerSteps;
                             this.balls[0][9] = FixedMath.multiply(x,
                                     FixedMath.cos(this.cueAngle))
                                     / this.powerSteps;
                             this.players[this.currentPlayer][2]--;
                             this.firstHit = 3;
                             this.statusDirty = true;
                             if (this.zoom != this.minScale) {
                                 this.zoomDelta = -STEP;
                             }
                             if (soundEnabled) {
                                 super.playSound(1, 1);
                             }
                         }
                     } catch (final Exception e) {
                         e.printStackTrace();
                     }
                 }
             } else if (this.mode == 3) {
                 // Mode 3, balls moving. Each ball's speed drops by UNIT / 15 per tick along its
                 // direction, and a ball below MIN_SPEED / 15 stops; the velocity is copied to
                 // fields 10 and 11 as this tick's movement. Here gameOver means nothing is
                 // moving. A strength-7 shot that hits nothing rolls for about (6.22 - 0.27) * 15
                 // = 89 ticks.
                 this.settled = false;
                 boolean gameOver = true;
                 // Apply friction to every moving ball
                 for (i = 0; i < this.balls.length; i++) {
                     if (this.balls[i] == null) {
                         continue;
                     }
                     speed = FixedMath.sqrt(FixedMath.multiply(this.balls[i][8],
                             this.balls[i][8])
                             + FixedMath.multiply(this.balls[i][9],
                                     this.balls[i][9]));
                     if (speed == 0 || speed < MIN_SPEED / 15) {
                         this.balls[i][8] = 0;
                         this.balls[i][9] = 0;
                         continue;
                     }

                     // Slow the ball
                     gameOver = false;
                     this.balls[i][8] = FixedMath
                             .multiply(FixedMath
                                     .divide(this.balls[i][8], speed), speed - UNIT
                                     / 15);
                     this.balls[i][9] = FixedMath
                             .multiply(FixedMath
                                     .divide(this.balls[i][9], speed), speed - UNIT
                                     / 15);
                     this.balls[i][10] = this.balls[i][8];
                     this.balls[i][11] = this.balls[i][9];
                 }
                 // All balls have stopped, so the shot is resolved. An empty slot 0 means the cue
                 // ball was pocketed: it is put back on the start spot, the turn's shots go to 0,
                 // and mode 4 lets the next side place it.
                 if (gameOver) {
                     try {
                         boolean foul = false;
                         if (this.balls[0] == null) {
                             this.balls[0] = new int[] { 6, 3,
                                     this.tableOffsetX + CUE_START_X,
                                     this.tableOffsetY + CUE_START_Y, BALL_DIAMETER, BALL_DIAMETER, 0,
                                     360, 0, 0, 0, 0 };
                             this.mode = 4;
                             this.players[this.currentPlayer][2] = 0;
                             foul = true;
                             this.showMessage(this.labels[6]
                                     + " "
                                     + formatText(
                                             this.labels[9],
                                             new String[] { this.currentPlayer
                                                     + 1 + "" }), this.fileData[6]);
                             if (soundEnabled) {
                                 super.playSound(3, 1);
                             }
                             // If the black is among this shot's pocketed balls, the game also
                             // ends, with labels[19].
                             for (k = 0; k < this.pocketedBalls.size(); k++) {
                                 final int[] pocketedBall = (int[]) this.pocketedBalls.elementAt(k);
                                 if (pocketedBall[1] == 0) {
                                     this
                                             .showMessage(
                                                     this.labels[6]
                                                             + " "
                                                             + formatText(
                                                                     this.labels[19],
                                                                     new String[] { this.currentPlayer
                                                                             + 1 + "" }), this.fileData[6]);
                                     this.turnOver = true;
                                     if (soundEnabled) {
                                         super.playSound(3, 1);
                                     }
                                 }
                             }
                         } else {
                             // Fouls at this point are: nothing was hit (firstHit is still 3), or
                             // the side's group is not 3 and differs from the group of the first
                             // ball struck.
                             System.out.println("mode changed to 1 in unified method");
                             this.mode = 1;
                             if (this.firstHit == 3) {
                                 foul = true;
                                 this.showMessage(this.labels[6]
                                         + " "
                                         + formatText(
                                                 this.labels[17],
                                                 new String[] { this.currentPlayer
                                                         + 1 + "" }), this.fileData[6]);
                                 if (soundEnabled) {
                                     super.playSound(3, 1);
                                 }
                             } else if (this.players[this.currentPlayer][1] != 3
                                     && this.players[this.currentPlayer][1] != this.firstHit) {
                                 foul = true;
                                 this.showMessage(this.labels[6]
                                         + " "
                                         + formatText(
                                                 this.labels[7],
                                                 new String[] { this.currentPlayer
                                                         + 1 + "" }), this.fileData[6]);
                                 System.out.println("foul");
                                 if (soundEnabled) {
                                     super.playSound(3, 1);
                                 }
                             }
                             // Each pocketed ball is judged in turn. The black for a side not on
                             // the black ends the game with labels[16]. The black for a side on it
                             // sets turnOver and gameLost. Any other ball while on the black, or a
                             // ball of the other set, is a foul. On an open table, the sets potted
                             // are recorded in potA and potB.
                             if (this.pocketedBalls.size() > 0) {
                                 boolean potA = false , potB = false;
                                 for (i = 0; i < this.pocketedBalls.size(); i++) {

                                     final int[] pocketedBall = (int[]) this.pocketedBalls.elementAt(i);
                                     if (pocketedBall[1] == 0
                                             && this.players[this.currentPlayer][1] != 0) {
                                         this
                                                 .showMessage(
                                                         this.labels[6]
                                                                 + " "
                                                                 + formatText(
                                                                         this.labels[16],
                                                                         new String[] { this.currentPlayer
                                                                                 + 1 + "" }), this.fileData[6]);
                                         this.turnOver = true;
                                         if (soundEnabled) {
                                             super.playSound(3, 1);
                                         }
                                     } else if (pocketedBall[1] == 0
                                             && this.players[this.currentPlayer][1] == 0) {
                                         this.turnOver = true;
                                         this.gameLost = true;
                                     } else if (pocketedBall[1] != 0
                                             && this.players[this.currentPlayer][1] == 0) {
                                         foul = true;
                                         this.showMessage(this.labels[6]
                                                 + " "
                                                 + formatText(
                                                         this.labels[8],
                                                         new String[] { this.currentPlayer
                                                                 + 1 + "" }), this.fileData[6]);
                                         if (soundEnabled) {
                                         }
                                     } else if (pocketedBall[1] == 2
                                             && this.players[this.currentPlayer][1] == 1) {
                                         foul = true;
                                         this.showMessage(this.labels[6]
                                                 + " "
                                                 + formatText(
                                                         this.labels[8],
                                                         new String[] { this.currentPlayer
                                                                 + 1 + "" }), this.fileData[6]);
                                         if (soundEnabled) {
                                             super.playSound(3, 1);
                                         }
                                     } else if (pocketedBall[1] == 1
                                             && this.players[this.currentPlayer][1] == 2) {
                                         foul = true;
                                         this.showMessage(this.labels[6]
                                                 + " "
                                                 + formatText(
                                                         this.labels[8],
                                                         new String[] { this.currentPlayer
                                                                 + 1 + "" }), this.fileData[6]);
                                         if (soundEnabled) {
                                             super.playSound(3, 1);
                                         }
                                     } else if (this.players[this.currentPlayer][1] == 3) {
                                         if (pocketedBall[1] == 1) {
                                             potA = true;
                                         } else if (pocketedBall[1] == 2) {
                                             potB = true;
                                         }
                                     }
                                 }
                                 // Potting the black together with any other ball cancels
                                 // gameLost.
                                 if (this.gameLost && this.pocketedBalls.size() > 1) {
                                     this.gameLost = !this.gameLost;
                                 }
                                 // A legal pot earns another shot. On an open table it also
                                 // assigns sets: if both sets were potted, mode 5 lets the side
                                 // choose, or randomInt(2) + 1 chooses when the next side is the
                                 // computer. If only one set was potted, that set is assigned. The
                                 // next side always gets the opposite set.
                                 if (!this.turnOver) {
                                     if (!foul) {
                                         this.players[this.currentPlayer][2]++;
                                     }
                                     if (!foul
                                             && this.players[this.currentPlayer][1] == 3) {
                                         if (potA && potB) {
                                             // If the player has pocketed both A and B balls at the same
                                             // time
                                             this.mode = 5;
                                             this.players[this.currentPlayer][1] = 1;
                                         } else if (potA) {
                                             // If player has pocketed only A ball
                                             // setting ball A to the player
                                             this.players[this.currentPlayer][1] = 1;
                                         } else if (potB) {
                                             // If player has pocketed only ball B
                                             // setting ball B to him
                                             this.players[this.currentPlayer][1] = 2;
                                         }
                                         int nextPlayer = this.currentPlayer + 1;
                                         if (nextPlayer == this.players.length) {
                                             nextPlayer = 0;
                                         }
                                         if (this.mode == 5 && this.players[nextPlayer][0] == 1) {
                                             // If playing with computer set a random number
                                             this.players[this.currentPlayer][1] = randomInt(2) + 1;
                                             this.mode = 1;
                                         }
                                         // Setting colors for both players
                                         if (this.players[this.currentPlayer][1] == 2) {
                                             this.players[nextPlayer][1] = 1;
                                         } else if (this.players[this.currentPlayer][1] == 1) {
                                             this.players[nextPlayer][1] = 2;
                                         }
                                     }
                                 }
                             }
                         }
                         // The pocketed list is emptied after judging, so each shot starts with an
                         // empty list.
                         this.pocketedBalls.removeAllElements();
                         // Players with no balls of their group left go for the black ball
                         for (i = 0; i < this.players.length; i++) {
                             // Open-table sides are skipped. A side with no balls of its set left
                             // moves to group 0, the black, and a side already on 0 stays there
                             // while the black is still on the table.
                             if (this.players[i][1] == 3) {
                                 continue;
                             }
                             boolean ballsExist = false;
                             for (j = 0; j < this.balls.length; j++) {
                                 if (this.balls[j] != null
                                         && this.balls[j][1] == this.players[i][1]) {
                                     ballsExist = true;
                                     j = this.balls.length;
                                 }
                             }
                             if (!ballsExist) {
                                 this.players[i][1] = 0;
                             }
                         }
                         // Handover is run by whoever owns the shot: always in local play, and
                         // only on the shooter's device in network play, where the other device
                         // takes the result through sendTurn. The turn passes when no shots remain
                         // or after a foul. The new side gets two shots after a foul unless it is
                         // on the black, and one otherwise.
                         if (!this.turnOver) {
                             this.settled = true;
                             if (this.currentPlayer == this.myId && this.networkGame || !this.networkGame) {
                                 if ((this.players[this.currentPlayer][2] == 0) || foul) {
                                     this.currentPlayer++;
                                     if (this.currentPlayer == this.players.length) {
                                         this.currentPlayer = 0;
                                     }
                                     if (foul && this.players[this.currentPlayer][1] != 0) {
                                         this.players[this.currentPlayer][2] = 2;
                                     } else {
                                         this.players[this.currentPlayer][2] = 1;
                                     }
                                     if (this.networkGame) {
                                         int turn = 0;
                                         if (foul) {
                                             turn = 1;
                                         } else {
                                             turn = 0;
                                         }
                                         // Handover message: '1#' followed by the new current
                                         // player, 1 for a foul or 0 otherwise, and this side's
                                         // shot count, addressed to the other seat.
                                         final String params = "1#" + this.currentPlayer + ","
                                                 + turn + "," + this.players[this.myId][2];
                                         final String data = MessageBuilder
                                                 .sendRequest(
                                                         RoomMenu.currentRoomId,
                                                         params,
                                                         this.currentPlayer == 0 ? 1
                                                                 : 0);
                                         this.connection.sendRequest(4, data);
                                     }
                                 }
                             } else {
                                 System.out.println("socketConnect.isRequestServed "
                                         + this.connection.ready);
                                 this.sendTurn();
                             }
                             System.out
                                     .println("********************* currentPlayer  ***************** "
                                             + this.currentPlayer);
                             // A computer side gets its move computed now and skips cue-ball
                             // placement by going straight to mode 1.
                             if (!this.networkGame) {
                                 if (this.players[this.currentPlayer][0] == 1) {
                                     this.computerMove = this.computeComputerMove();
                                     if (this.mode == 4) {
                                         this.mode = 1;
                                         System.out.println("mode changed to 1 in mode==4");
                                     }
                                 } else {
                                     System.out.println("computernove null");
                                     this.computerMove = null;
                                 }
                             } else {
                                 System.out.println("MyID ::::::::: " + this.myId);
                                 if (this.players[this.currentPlayer][0] == this.myId) {
                                     if (this.mode == 4) {
                                         this.mode = 1;
                                         System.out.println("!!!!!!!! mode changed to 1 in mode==4");
                                     }
                                 }
                             }
                             // The aim line is moved to wherever the cue ball ended up.
                             this.cueSprites[0][2] = this.balls[0][2];
                             this.cueSprites[0][3] = this.balls[0][3];
                             this.cueSprites[0][4] = this.balls[0][2]
                                     + FixedMath.multiply(halfWidth,
                                             FixedMath.sin(this.cueAngle));
                             this.cueSprites[0][5] = this.balls[0][3]
                                     + FixedMath.multiply(halfWidth,
                                             FixedMath.cos(this.cueAngle));
                             this.transformCue();
                             // In mode 5 the panel is not redrawn until a set has been chosen.
                             if (this.mode != 5) {
                                 this.statusDirty = true;
                             }
                         } else {
                             // When the game ended on a foul, gameLost is cleared so the shooter
                             // is not treated as the winner.
                             if (this.gameLost) {
                                 if (foul) {
                                     this.gameLost = false;
                                 }
                             }
                         }
                     } catch (final Exception e) {
                         e.printStackTrace();
                     }
                 } else {
                     // Balls are still moving, so passes repeat until every ball has used up its
                     // movement for this tick. In a pass, each ball with movement left is tested
                     // against the other balls, against the cushions when its path leaves the rail
                     // box, and against the pockets. With no contact it moves the rest of the way;
                     // a contact leaves new movement in fields 10 and 11, which triggers another
                     // pass.
                     do {
                         gameOver = true;
                         for (i = 0; i < this.balls.length; i++) {
                             if (this.balls[i] != null
                                     && (this.balls[i][10] != 0 || this.balls[i][11] != 0)) {
                                 collided = false;
                                 for (j = 0; j < this.balls.length; j++) {
                                     if (this.balls[j] != null
                                             && i != j
                                             && collideBalls(this.balls[i], this.balls[j],
                                                     true, true)) {
                                         // firstHit records the group of the struck ball in the
                                         // first contact made by any moving ball, not only the cue
                                         // ball.
                                         if (this.firstHit == 3) {
                                             this.firstHit = this.balls[j][1];
                                         }
                                         collided = true;
                                         j = this.balls.length;
                                     }
                                 }
                                 if (this.balls[i][2] - BALL_RADIUS + this.balls[i][10] < this.tableOffsetX + RAIL_INSET_X
                                         || this.balls[i][2] + BALL_RADIUS + this.balls[i][10] > this.tableOffsetX + RAIL_INSET_X + RAIL_W
                                         || this.balls[i][3] - BALL_RADIUS + this.balls[i][11] < this.tableOffsetY + RAIL_INSET_Y
                                         || this.balls[i][3] + BALL_RADIUS + this.balls[i][11] > this.tableOffsetY + RAIL_INSET_Y
                                                 + RAIL_H) {
                                     // If they're in danger of colliding with a
                                     // cushion, test all of them
                                     for (k = 0; k < this.cushions.length; k++) {
                                         if (this.collideCushion(this.balls[i], this.cushions[k],
                                                 true, true)) {
                                             collided = true;
                                             k = this.cushions.length;
                                         }
                                     }
                                 }
                                 boolean pocketed = false;
                                 // Pocket test: collideBalls against each pocket with doCollision
                                 // false moves the ball to the contact point. The ball then goes
                                 // onto pocketedBalls and its slot becomes null, so everything
                                 // after this must check for null.
                                 if (this.balls[i][2] - BALL_RADIUS + this.balls[i][10] < this.tableOffsetX + RAIL_INSET_X
                                         || this.balls[i][2] + BALL_RADIUS + this.balls[i][10] > this.tableOffsetX + RAIL_INSET_X + RAIL_W
                                         || this.balls[i][3] - BALL_RADIUS + this.balls[i][11] < this.tableOffsetY + RAIL_INSET_Y
                                         || this.balls[i][3] + BALL_RADIUS + this.balls[i][11] > this.tableOffsetY + RAIL_INSET_Y
                                                 + RAIL_H) {
                                     try {
                                         for (k = 0; k < this.pocketSprites.length; k++) {
                                             if (this.collideBalls(this.balls[i],
                                                     this.pocketSprites[k], true, false)) {
                                                 this.pocketedBalls.addElement(this.balls[i]);
                                                 if (soundEnabled) {
                                                     super.playSound(2, 1);
                                                 }
                                                 this.balls[i] = null;
                                                 pocketed = true;
                                                 k = this.pocketSprites.length;
                                             }
                                         }
                                     } catch (final Exception ee) {
                                         ee.printStackTrace();
                                     }
                                 }
                                 // Move the ball the remaining distance if it
                                 // hasn't collided with anything
                                 if (!(collided || pocketed)) {
                                     this.balls[i][2] += this.balls[i][10];
                                     this.balls[i][3] += this.balls[i][11];
                                     this.balls[i][10] = 0;
                                     this.balls[i][11] = 0;
                                 }
                             }
                         }
                         // gameOver is reused here to mean that some ball still has movement left.
                         gameOver = false;
                         for (i = 0; i < this.balls.length; i++) {
                             if (this.balls[i] != null
                                     && (this.balls[i][10] != 0 || this.balls[i][11] != 0)) {
                                 gameOver = true;
                             }
                         }
                     } while (gameOver);
                 }
             }
             // Don't let the table move past the edges
             if (this.cameraX < FixedMath.divide(this.centerX << 16, this.zoom)) {
                 // The camera stays at least centerX / zoom from each edge. At zoom 1.805 that is
                 // 180 / 1.805 = 99.7 units, so on the 200-unit world the camera can only move
                 // between 99.7 and 100.3.
                 this.cameraX = FixedMath.divide(this.centerX << 16, this.zoom);
             } else if (this.cameraX > this.tableW - FixedMath.divide(this.centerX << 16, this.zoom)) {
                 this.cameraX = this.tableW - FixedMath.divide(this.centerX << 16, this.zoom);
             }
             // Don't let the table move past the edges
             if (this.cameraY < FixedMath.divide(this.centerY << 16, this.zoom)) {
                 this.cameraY = FixedMath.divide(this.centerY << 16, this.zoom);
             } else if (this.cameraY > this.tableH - FixedMath.divide(this.centerY << 16, this.zoom)) {
                 this.cameraY = this.tableH - FixedMath.divide(this.centerY << 16, this.zoom);
             }
             // Convert all these fixed-point numbers back to integers
             this.drawOffsetX = 94 - (FixedMath.multiply(this.cameraX, this.zoom) >> 16);
             // The offsets put the camera point at pixel column 94 and at row centerY.
             this.drawOffsetY = this.centerY
                     - (FixedMath.multiply(this.cameraY, this.zoom) >> 16);
             for (i = 0; i < this.balls.length; i++) {
                 if (this.balls[i] != null) {
                     this.transformSprite(this.balls[i],
                             this.ballsTrans[i]);
                 }
             }
             // A moved camera marks the background for redrawing.
             if (this.prevCameraX != this.cameraX || this.prevCameraY != this.cameraY) {
                 this.sceneDirty = true;
             }
         } catch (final Exception e) {
             System.out.println("exception " + e.getMessage());
         }
         return;
        }

        // Draw everything (the table already exists as a background image)
        try {
            // Panel redraw: the status buffer is filled and labelled, then the icons for the
            // side's set are drawn on g, with both icons for an open table.
            if (this.statusDirty) {
                this.statusGraphics.setColor(0, 16, 50);
                this.statusGraphics.fillRect(0, 0, 96, 50);
                x = 0;
                y = 0;
                try {
                    g.drawImage(this.statusIcon, x, y,
                            Graphics.TOP | Graphics.LEFT);
                    this.statusGraphics.setColor(0xffffff);
                    this.statusGraphics.drawString("Player", x, y, 0);
                    this.statusGraphics.drawString((this.currentPlayer + 1) + "", x, y + 20, 0);
                    if (this.players[this.currentPlayer][1] == 3) {
                        this.drawSprite(g, screenWidth
                                - (this.spriteSize * 3), 40, ballsImage, 0,
                                (8 * this.spriteSize), this.spriteSize,
                                this.spriteHeight);
                        this.drawSprite(g, screenWidth
                                - (this.spriteSize * 3), 40, ballsImage,
                                (3 * this.spriteSize), 0, this.spriteSize,
                                this.spriteHeight);
                    } else if (this.players[this.currentPlayer][1] == 2) {
                        this.drawSprite(g, screenWidth
                                - (this.spriteSize * 3), 40, ballsImage,
                                (3 * this.spriteSize), 0, this.spriteSize,
                                this.spriteHeight);
                    } else {
                        this.drawSprite(g, screenWidth
                                - (this.spriteSize * 3), 40, ballsImage, 0,
                                (8 * this.spriteSize), this.spriteSize,
                                this.spriteHeight);
                    }
                    this.statusDirty = false;
                } catch (final Exception ae) {
                    System.out.println("error in updatestatus: "
                            + ae.toString());
                }
            }
            // The background is rebuilt only when it is dirty: cleared to black, the table image
            // drawn, and the image released.
            if (this.sceneDirty) {
                if (this.tableImage == null) {
                    this.tableImage = loadImage("/game_bg.png");
                }
                this.backGraphics.setColor(0, 0, 0);
                this.backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                this.backGraphics.drawImage(this.tableImage, 0, 0, 0);
                this.sceneDirty = false;
                this.tableImage = null;
            }
            try {
                g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            } catch (final Exception se) {
                System.out.println("draw backbuffer->" + se.toString());
            }
            // Balls are drawn from balls.png by group and slot. The black uses row 7, each set-1
            // ball its own row from 8 to 14, each set-2 ball a row from 0 to 6, and the cue ball
            // row 15, column 0. Each sprite is placed 5 pixels up and left of the ball's
            // transformed point.
            for (i = 0; i < this.ballsTrans.length; i++) {
                if (this.balls[i] != null) {
                    try {
                        switch (this.ballsTrans[i][1]) {
                        case 0:

                            // The frame advances only when the pixel x changed since the last
                            // draw, and wraps after 4, so purely vertical movement does not
                            // animate.
                            if (blackLastX != this.ballsTrans[i][2]) {
                                blackFrame++;
                            }
                            if (blackFrame > 4) {
                                blackFrame = 0;
                            }
                            this.drawSprite(g, this.drawOffsetX + this.ballsTrans[i][2] - 5,
                                    this.drawOffsetY + this.ballsTrans[i][3] - 5,
                                    ballsImage,
                                    (0 + (blackFrame * this.spriteSize)),
                                    (7 * this.spriteSize), this.spriteSize,
                                    this.spriteHeight);
                            blackLastX = this.ballsTrans[i][2];
                            break;
                        case 1:
                            switch (i) {
                            case 1:
                                if (ball1LastX != this.ballsTrans[i][2]) {
                                    ball1Frame++;
                                }
                                if (ball1Frame > 4) {
                                    ball1Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball1Frame * this.spriteSize)),
                                        (8 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball1LastX = this.ballsTrans[i][2];
                                break;
                            case 2:
                                if (ball2LastX != this.ballsTrans[i][2]) {
                                    ball2Frame++;
                                }
                                if (ball2Frame > 4) {
                                    ball2Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball2Frame * this.spriteSize)),
                                        (9 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball2LastX = this.ballsTrans[i][2];
                                break;
                            case 6:
                                if (ball6LastX != this.ballsTrans[i][2]) {
                                    ball6Frame++;
                                }
                                if (ball6Frame > 4) {
                                    ball6Frame = 0;
                                }
                                this.drawSprite(
                                        g,
                                        this.drawOffsetX + this.ballsTrans[i][2]
                                                - 5,
                                        this.drawOffsetY + this.ballsTrans[i][3]
                                                - 5, ballsImage, (0 + (ball6Frame * this.spriteSize)),
                                        (10 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball6LastX = this.ballsTrans[i][2];
                                break;
                            case 7:
                                if (ball7LastX != this.ballsTrans[i][2]) {
                                    ball7Frame++;
                                }
                                if (ball7Frame > 4) {
                                    ball7Frame = 0;
                                }
                                this.drawSprite(
                                        g,
                                        this.drawOffsetX + this.ballsTrans[i][2]
                                                - 5,
                                        this.drawOffsetY + this.ballsTrans[i][3]
                                                - 5, ballsImage, (0 + (ball7Frame * this.spriteSize)),
                                        (11 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball7LastX = this.ballsTrans[i][2];
                                break;
                            case 9:
                                if (ball9LastX != this.ballsTrans[i][2]) {
                                    ball9Frame++;
                                }
                                if (ball9Frame > 4) {
                                    ball9Frame = 0;
                                }
                                this.drawSprite(
                                        g,
                                        this.drawOffsetX + this.ballsTrans[i][2]
                                                - 5,
                                        this.drawOffsetY + this.ballsTrans[i][3]
                                                - 5, ballsImage, (0 + (ball9Frame * this.spriteSize)),
                                        (12 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball9LastX = this.ballsTrans[i][2];
                                break;
                            case 13:
                                if (ball13LastX != this.ballsTrans[i][2]) {
                                    ball13Frame++;
                                }
                                if (ball13Frame > 4) {
                                    ball13Frame = 0;
                                }
                                this.drawSprite(
                                        g,
                                        this.drawOffsetX + this.ballsTrans[i][2]
                                                - 5,
                                        this.drawOffsetY + this.ballsTrans[i][3]
                                                - 5, ballsImage, (0 + (ball13Frame * this.spriteSize)),
                                        (13 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball13LastX = this.ballsTrans[i][2];
                                break;
                            case 15:
                                if (ball15LastX != this.ballsTrans[i][2]) {
                                    ball15Frame++;
                                }
                                if (ball15Frame > 4) {
                                    ball15Frame = 0;
                                }
                                this.drawSprite(
                                        g,
                                        this.drawOffsetX + this.ballsTrans[i][2]
                                                - 5,
                                        this.drawOffsetY + this.ballsTrans[i][3]
                                                - 5, ballsImage, (0 + (ball15Frame * this.spriteSize)),
                                        (14 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball15LastX = this.ballsTrans[i][2];
                                break;
                            }
                            break;
                        case 2:
                            switch (i) {
                            case 3:
                                if (ball3LastX != this.ballsTrans[i][2]) {
                                    ball3Frame++;
                                }
                                if (ball3Frame > 4) {
                                    ball3Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball3Frame * this.spriteSize)), 0,
                                        this.spriteSize, this.spriteHeight);
                                ball3LastX = this.ballsTrans[i][2];
                                break;
                            case 4:
                                if (ball4LastX != this.ballsTrans[i][2]) {
                                    ball4Frame++;
                                }
                                if (ball4Frame > 4) {
                                    ball4Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball4Frame * this.spriteSize)),
                                        ((1 * this.spriteSize)),
                                        this.spriteSize, this.spriteHeight);
                                ball4LastX = this.ballsTrans[i][2];
                                break;
                            case 8:
                                if (ball8LastX != this.ballsTrans[i][2]) {
                                    ball8Frame++;
                                }
                                if (ball8Frame > 4) {
                                    ball8Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball8Frame * this.spriteSize)),
                                        (2 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball8LastX = this.ballsTrans[i][2];
                                break;
                            case 10:
                                if (ball10LastX != this.ballsTrans[i][2]) {
                                    ball10Frame++;
                                }
                                if (ball10Frame > 4) {
                                    ball10Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball10Frame * this.spriteSize)),
                                        (3 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball10LastX = this.ballsTrans[i][2];
                                break;
                            case 11:
                                if (ball11LastX != this.ballsTrans[i][2]) {
                                    ball11Frame++;
                                }
                                if (ball11Frame > 4) {
                                    ball11Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball11Frame * this.spriteSize)),
                                        (4 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball11LastX = this.ballsTrans[i][2];
                                break;
                            case 12:
                                if (ball12LastX != this.ballsTrans[i][2]) {
                                    ball12Frame++;
                                }
                                if (ball12Frame > 4) {
                                    ball12Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball12Frame * this.spriteSize)),
                                        (5 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball12LastX = this.ballsTrans[i][2];
                                break;
                            case 14:
                                if (ball14LastX != this.ballsTrans[i][2]) {
                                    ball14Frame++;
                                }
                                if (ball14Frame > 4) {
                                    ball14Frame = 0;
                                }
                                this.drawSprite(g, this.drawOffsetX
                                        + this.ballsTrans[i][2] - 5,
                                        this.drawOffsetY
                                                + this.ballsTrans[i][3] - 5,
                                        ballsImage, (0 + (ball14Frame * this.spriteSize)),
                                        (6 * this.spriteSize),
                                        this.spriteSize, this.spriteHeight);
                                ball14LastX = this.ballsTrans[i][2];
                                break;
                            }
                            break;

                        case 3:
                            this.drawSprite(g, this.drawOffsetX
                                    + this.ballsTrans[i][2] - 5,
                                    this.drawOffsetY
                                            + this.ballsTrans[i][3] - 5,
                                    ballsImage, (0),
                                    ((15 * this.spriteSize)),
                                    this.spriteSize, this.spriteHeight);
                            break;
                        }

                    } catch (final Exception ce) {
                        System.out.println("error in frawing balls->"
                                + ce.toString());
                    }
                }
            }
            try {
                // No aim is drawn while balls move, while the cue ball is being placed, or after
                // the game ends; in network play it is drawn only on this device's turn. It
                // appears as a line while aiming and as the cue stick image while the meter runs.
                if (this.mode != 3 && this.mode != 4) {
                    for (i = 0; i < this.cueSpritesTrans.length; i++) {
                        g.setColor(0xffffff);
                        if (!this.turnOver) {
                            if (!this.networkGame) {
                                if (!this.aiming) {
                                    g.drawLine(this.drawOffsetX
                                            + this.cueSpritesTrans[i][2],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][3],
                                            this.drawOffsetX
                                                    + this.cueSpritesTrans[i][4],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][5]);
                                } else {
                                    this.drawCue(g,
                                            this.drawOffsetX
                                                    + this.cueSpritesTrans[i][2],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][3]);
                                }
                            } else if (this.currentPlayer == this.myId) {
                                if (!this.aiming) {
                                    g.drawLine(this.drawOffsetX
                                            + this.cueSpritesTrans[i][2],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][3],
                                            this.drawOffsetX
                                                    + this.cueSpritesTrans[i][4],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][5]);
                                } else {
                                    this.drawCue(g,
                                            this.drawOffsetX
                                                    + this.cueSpritesTrans[i][2],
                                            this.drawOffsetY
                                                    + this.cueSpritesTrans[i][3]);
                                }
                            }
                        }
                    }
                }
                // The meter fills from the bottom: top = statusY + (15 - strength) * 14 and height
                // = 210 - (15 - strength) * 14. Strength 5 fills 70 pixels, from y 282 to 352.
                if (this.mode == 2) {
                    g.setColor(0xfb6337);
                    g.fillRect(this.statusX, this.statusY + (this.powerSteps - this.shotStrength) * this.statusStep,
                            this.statusWidth, this.statusY + this.statusHeight
                                    - (this.statusY + (this.powerSteps - this.shotStrength)
                                            * this.statusStep));
                }

                drawHud(g);
            } catch (final Exception ce) {
                System.out.println("statusbarimage----" + ce.toString());
                ce.printStackTrace();
            }
            try {
                // While messageLines is set, the message is drawn on top of everything else.
                if (this.messageLines != null) {
                    this.drawMessage(g, this.messageLines,
                            this.messageFont, this.messageY);
                }
            } catch (final Exception se) {
                System.out.println("drawtext->" + se.toString());
            }
        } catch (final Exception se) {
            System.out.println("in catch" + se.toString());
        }
    }

    /**
     * Loads the shared balls.png once. On the first call only, while backBuffer is still null, it
     * cuts the status frames from /Status.bsi and creates the back and status buffers with their
     * Graphics. It must run before the first draw, which uses backGraphics and backBuffer.
     */
    public final void loadImages() {
        if (ballsImage == null) {
            ballsImage = loadImage("/balls.png");
        }
        if (this.backBuffer == null) {

            // Load images into memory
            this.ballImages = new Image[4][20];
            final byte data[] = ImageUtils.readLengthPrefixed(getClass()
                    .getResourceAsStream("/Status.bsi"));
            this.statusIcon = ImageUtils.toPngImage(ImageUtils.reshapeFrames(
                    data, 0, 0, 8, 12));
            ImageUtils.toPngImage(ImageUtils.reshapeFrames(
                    data, 8, 0, 6, 12));
            this.statusImages = new Image[3];
            for (int i = 0; i < this.statusImages.length; i++) {
                this.statusImages[i] = ImageUtils.toPngImage(
                        ImageUtils.reshapeFrames(data, 14 + i
                        * 8, 0, 8, 12));
            }

            this.backBuffer = Image.createImage(screenWidth, screenHeight);
            this.backGraphics = this.backBuffer.getGraphics();
            this.statusBuffer = Image.createImage(60, 47);
            this.statusGraphics = this.statusBuffer.getGraphics();
            this.tableImage = loadImage("/game_bg.png");
        }
    }

    /**
     * Thread body whose job depends on mode: -1 builds a new rack and returns, -3 rebuilds the
     * state from a stream and returns, and any other value runs the frame loop until running is
     * cleared.
     */
    public final void run() {
        if (this.app.soundOn) {
            System.out.println("setting issoundon true");
            SoundCanvas.setSoundEnabled(true);
        } else {
            System.out.println("setting issoundon false");
            SoundCanvas.setSoundEnabled(false);
        }
        // Setup pass, started from startGame.
        if (this.mode == -1) {
            try {
                System.out.println("in mode==-1");
                // Initialize the game pieces
                final int iRad =
                    FixedMath.sqrt(FixedMath.multiply(BALL_DIAMETER + (BALL_DIAMETER / 50), BALL_DIAMETER + (BALL_DIAMETER / 50))
                            - FixedMath.multiply(BALL_RADIUS + (BALL_RADIUS / 50),
                                    BALL_RADIUS + (BALL_RADIUS / 50)));
                // Rack spacing adds a 2% gap (D / 50), so iDiam = 8.16 units and iRad =
                // sqrt(8.16^2 - 4.08^2) = 7.07, the distance between rack columns. Balls in
                // neighbouring columns sit iDiam / 2 apart vertically, which puts their centres
                // sqrt(7.07^2 + 4.08^2) = 8.16 apart, just touching with the gap.
                final int iDiam = BALL_DIAMETER + (BALL_DIAMETER / 50);
                // Slot 0 is the cue ball on the baulk line. Slots 1 to 15 form a five-column
                // triangle starting at RACK_X - 2 * iRad, with 1, 2, 3, 4 and 5 balls per column
                // and the black in slot 5 at the centre of the middle column. Each set has seven
                // balls.
                this.balls = new int[][] {
                        { 6, 3, this.tableOffsetX + CUE_START_X, this.tableOffsetY + CUE_START_Y,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X - (iRad << 1),
                                this.tableOffsetY + RACK_Y,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X - iRad,
                                this.tableOffsetY + RACK_Y - (iDiam / 2),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X - iRad,
                                this.tableOffsetY + RACK_Y + (iDiam / 2),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X,
                                this.tableOffsetY + RACK_Y - iDiam,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 0, this.tableOffsetX + RACK_X,
                                this.tableOffsetY + RACK_Y,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X,
                                this.tableOffsetY + RACK_Y + iDiam,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X + iRad,
                                this.tableOffsetY + RACK_Y - (iDiam / 2 * 3),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X + iRad,
                                this.tableOffsetY + RACK_Y - (iDiam / 2),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X + iRad,
                                this.tableOffsetY + RACK_Y + (iDiam / 2),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X + iRad,
                                this.tableOffsetY + RACK_Y + (iDiam / 2 * 3),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X + (iRad << 1),
                                this.tableOffsetY + RACK_Y - (iDiam << 1),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X + (iRad << 1),
                                this.tableOffsetY + RACK_Y - iDiam,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X + (iRad << 1),
                                this.tableOffsetY + RACK_Y,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 2, this.tableOffsetX + RACK_X + (iRad << 1),
                                this.tableOffsetY + RACK_Y + iDiam,
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
                        { 6, 1, this.tableOffsetX + RACK_X + (iRad << 1),
                                this.tableOffsetY + RACK_Y + (iDiam << 1),
                                BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 } };
                System.out.println("balls.length->" + this.balls.length);
                // The pixel copies get their type and group now; their positions come from
                // transformSprite below.
                this.ballsTrans = new int[this.balls.length][];
                System.out.println("ballsTrans.length->" + this.ballsTrans.length);
                for (int i = 0; i < this.ballsTrans.length; i++) {
                 this.ballsTrans[i] = new int[this.balls[i].length];
                 this.ballsTrans[i][0] = this.balls[i][0];
                 this.ballsTrans[i][1] = this.balls[i][1];
             }
             this.cueAngle = 0;
             // The aim line starts at angle 0. Its x end uses cos(102943 - angle), with 102943 a
             // quarter turn, which equals the sine, matching the (sin, cos) form used everywhere
             // else.
             this.cueSprites = new int[][] {
                     {
                             0,
                             0,
                             this.balls[0][2],
                             this.balls[0][3],
                             this.balls[0][2]
                                     + FixedMath.multiply(halfWidth, FixedMath.cos(102943
                                             - this.cueAngle)),
                                             this.balls[0][3]
                                                     + FixedMath.multiply(halfWidth, FixedMath.cos(this.cueAngle)) } };
             this.cueSpritesTrans = new int[this.cueSprites.length][];
             for (int i = 0; i < this.cueSpritesTrans.length; i++) {
                 this.cueSpritesTrans[i] = new int[this.cueSprites[i].length];
                 this.cueSpritesTrans[i][0] = this.cueSprites[i][0];
                 this.cueSpritesTrans[i][1] = this.cueSprites[i][1];
                 System.out.println("cue[j2].length->" + this.cueSprites[i].length);
             }
             // setZoom also transforms the table and the cue, which is why the cue sprites are
             // built first.
             this.setZoom(this.minScale);
             this.cameraX = this.tableCenterX;
             this.cameraY = this.tableCenterY;
             this.drawOffsetX = 128 - (FixedMath.multiply(this.cameraX, this.zoom) >> 16);
             this.drawOffsetY = this.centerY
                     - (FixedMath.multiply(this.cameraY, this.zoom) >> 16);
             for (int i = 0; i < this.balls.length; i++) {
                 if (this.balls[i] != null) {
                     this.transformSprite(this.balls[i],
                             this.ballsTrans[i]);
                 }
             }
             this.sceneDirty = true;
             this.statusDirty = true;
             this.gameLost = false;
             this.turnOver = false;
             this.mode = 1;
             System.out.println("mode set to one");
             this.startTime = System.currentTimeMillis();
             // The first side gets one shot. If it is the computer, its move is ready before the
             // loop starts.
             this.players[this.currentPlayer][2] = 1;
             if (!this.networkGame) {
                 if (this.players[this.currentPlayer][0] == 1) {
                     this.computerMove = this.computeComputerMove();
                 } else {
                     this.computerMove = null;
                 }
             } else {
                 System.out.println("MyID -------- " + this.myId);
             }
             // Showing the canvas leads to showNotify, which starts the frame-loop thread; this
             // thread then reaches the end of run.
             this.app.midlet.display.setCurrent(this);
         } catch (final Exception e) {
             e.printStackTrace();
         }

     } else if (this.mode == -3) {
         try {
             System.out.println("in i(mode == -3");
             final ByteArrayInputStream bais = new ByteArrayInputStream(null);
             final DataInputStream dis = new DataInputStream(bais);
             this.cameraX = dis.readInt();
             this.cameraY = dis.readInt();
             this.zoom = dis.readInt();
             this.zoomDelta = dis.readInt();
             this.orientation = dis.readInt();
             this.mode = dis.readInt();
             this.cueAngle = dis.readInt();
             this.spinCount = dis.readInt();
             this.shotStrength = dis.readInt();
             this.shotDirection = dis.readInt();
             this.currentPlayer = dis.readInt();
             this.firstHit = dis.readInt();
             if (dis.readBoolean()) {
                 this.computerMove = new int[dis.readByte()];
                 for (int i = 0; i < this.computerMove.length; i++) {
                     this.computerMove[i] = dis.readInt();
                 }
             }
             this.balls = new int[dis.readByte()][];
             for (int i = 0; i < this.balls.length; i++) {
                 if (dis.readBoolean()) {
                     this.balls[i] = new int[dis.readByte()];
                     for (int j = 0; j < this.balls[i].length; j++) {
                         this.balls[i][j] = dis.readInt();
                     }
                 }
             }
             // Slots with no ball stay null in ballsTrans too, and the draw loop skips them.
             this.ballsTrans = new int[this.balls.length][];
             for (int i = 0; i < this.ballsTrans.length; i++) {
                 if (this.balls[i] == null) {
                     this.ballsTrans[i] = null;
                 } else {
                     this.ballsTrans[i] = new int[this.balls[i].length];
                     this.ballsTrans[i][0] = this.balls[i][0];
                     this.ballsTrans[i][1] = this.balls[i][1];
                 }
             }
             this.cueSprites = new int[dis.readByte()][];
             for (int i = 0; i < this.cueSprites.length; i++) {
                 this.cueSprites[i] = new int[dis.readByte()];
                 for (int j = 0; j < this.cueSprites[i].length; j++) {
                     this.cueSprites[i][j] = dis.readInt();
                 }
             }
             this.cueSpritesTrans = new int[this.cueSprites.length][];
             for (int i = 0; i < this.cueSpritesTrans.length; i++) {
                 this.cueSpritesTrans[i] = new int[this.cueSprites[i].length];
                 this.cueSpritesTrans[i][0] = this.cueSprites[i][0];
                 this.cueSpritesTrans[i][1] = this.cueSprites[i][1];
             }
             this.players = new int[dis.readByte()][];
             for (int i = 0; i < this.players.length; i++) {
                 this.players[i] = new int[dis.readByte()];
                 for (int j = 0; j < this.players[i].length; j++) {
                     this.players[i][j] = dis.readInt();
                 }
             }
             if (dis.readBoolean()) {
                 final String s = dis.readUTF();
                 final byte fontStyle = dis.readByte();
                 final int fontSize = dis.readInt();
                 this.showMessage(s, fontStyle);
                 this.messageTimer = dis.readInt();
             } else {
                 this.messageFont = createFont(this.fileData[18]);
             }
             // setZoom clamps the restored zoom and transforms the table and cue with it.
             this.setZoom(this.zoom);
             this.drawOffsetX = 128 - (FixedMath.multiply(this.cameraX, this.zoom) >> 16);
             this.drawOffsetY = this.centerY
                     - (FixedMath.multiply(this.cameraY, this.zoom) >> 16);
             for (int i = 0; i < this.balls.length; i++) {
                 if (this.balls[i] != null) {
                     this.transformSprite(this.balls[i],
                             this.ballsTrans[i]);
                 }
             }
             this.sceneDirty = true;
             this.statusDirty = true;
             this.gameLost = false;
             this.turnOver = false;
             this.restored = false;
             this.startTime = System.currentTimeMillis();
         } catch (final Exception e) {
         }
     } else {
         // Frame loop. While a message is up (timer under 30) the game is frozen and the timer
         // counts frames; at 30, about 2 seconds at 66 ms per frame, the message clears. After
         // that, a finished game shows its result, and otherwise one game step runs.
         while (this.running) {
             this.frameStartTime = System.currentTimeMillis();
             if (this.messageTimer < 30) {
                 this.messageTimer++;
                 if (this.messageTimer == 30) {
                     this.messageLines = null;
                 }
             } else {
                 // Local end of game: with gameLost set the current side is the winner, and
                 // otherwise the other side is. If either seat is the computer, the messages are
                 // from the person's point of view; two people see labels[15] with the winner's
                 // number. After 5 seconds the ad thread starts, once, guarded by exitScheduled.
                 if (this.turnOver) {
                     if (!this.networkGame) {
                         try {
                             if (this.gameLost) {
                                 if (this.players[this.currentPlayer][0] == 1) {
                                     this.showMessage("YOU LOST",
                                             this.fileData[14]);
                                     if (soundEnabled) {
                                         super.playSound(5, 1);
                                     }
                                 } else if (this.players[1][0] == 1) {
                                     this.showMessage("YOU WON",
                                             this.fileData[13]);
                                     if (soundEnabled) {
                                         super.playSound(4, 1);
                                     }
                                 } else {
                                     this.showMessage(
                                             formatText(
                                                     this.labels[15],
                                                     new String[] { this.currentPlayer
                                                             + 1 + "" }), this.fileData[15]);
                                     if (soundEnabled) {
                                     }
                                 }
                             } else if (this.players[this.currentPlayer][0] == 1) {
                                 this.showMessage(this.labels[13],
                                         this.fileData[13]);
                                 if (soundEnabled) {
                                     super.playSound(4, 1);
                                 }
                             } else if (this.players[1][0] == 1) {
                                 this.showMessage("YOU LOST",
                                         this.fileData[14]);
                                 if (soundEnabled) {
                                     super.playSound(5, 1);
                                 }
                             } else {
                                 this.showMessage(
                                         formatText(
                                                 this.labels[15],
                                                 new String[] { this.currentPlayer != 0 ? 1
                                                         + "" : 2 + "" }), this.fileData[15]);
                             }
                             this.repaint();
                             try {
                                 Thread.sleep(5000);
                             } catch (final InterruptedException ie) {
                             }
                             System.out.println("in method");
                             if (!this.exitScheduled) {
                                 new Thread(new AdDisplayRunnable(this)).start();
                                 this.exitScheduled = true;
                             }
                         } catch (final Exception e) {
                             e.printStackTrace();
                         }

                     } else {
                         // Network end of game: the same result logic seen from this device,
                         // comparing controller ids with myId. After 5 seconds it stops the loop,
                         // returns to the menu screen, detaches the game and sends a type 7 quit
                         // request for the room.
                         try {
                             if (this.gameLost) {
                                 if (this.players[this.currentPlayer][0] != this.myId) {
                                     this.showMessage("YOU LOST",
                                             this.fileData[14]);
                                     if (soundEnabled) {
                                         super.playSound(5, 1);
                                     }
                                 } else if (this.players[1][0] != this.myId) {
                                     this.showMessage("YOU WON",
                                             this.fileData[13]);
                                     if (soundEnabled) {
                                         super.playSound(4, 1);
                                     }
                                 } else {
                                     this.showMessage(
                                             formatText(
                                                     this.labels[15],
                                                     new String[] { this.currentPlayer
                                                             + 1 + "" }), this.fileData[15]);
                                     if (soundEnabled) {
                                     }
                                 }
                             } else if (this.players[this.currentPlayer][0] != this.myId) {
                                 this.showMessage(this.labels[13],
                                         this.fileData[13]);
                                 if (soundEnabled) {
                                     super.playSound(4, 1);
                                 }
                             } else if (this.players[1][0] != this.myId) {
                                 this.showMessage("YOU LOST",
                                         this.fileData[14]);
                                 if (soundEnabled) {
                                     super.playSound(5, 1);
                                 }
                             } else {
                                 this.showMessage(
                                         formatText(
                                                 this.labels[15],
                                                 new String[] { this.currentPlayer != 0 ? 1
                                                         + "" : 2 + "" }), this.fileData[15]);
                             }
                             this.repaint();
                             try {
                                 Thread.sleep(5000);
                             } catch (final InterruptedException ie) {
                             }
                             this.running = false;
                             this.app.nextScreen = 4;
                             this.app.menuVisible = true;
                             this.app.gameActive = false;
                             this.app.midlet.display.setCurrent(this.app);
                             this.app.game.messenger.worker = null;
                             this.app.game = null;
                             final String data = MessageBuilder.quitRequest(
                                     RoomMenu.currentRoomId, this.myId);
                             this.connection.sendRequest(7, data);
                         } catch (final Exception e) {
                             e.printStackTrace();
                         }
                     }
                 } else {
                     this.updateGame(null);
                 }
             }
             this.repaint();
             // Sleeps for the rest of a 66 ms frame, and for at least 1 ms: a 20 ms frame sleeps
             // 46 ms, while a 70 ms frame sleeps 1.
             this.frameStartTime = 66 - (System.currentTimeMillis() - this.frameStartTime);
             if (this.frameStartTime < 1) {
                 this.frameStartTime = 1;
             }
             try {
                 Thread.sleep(this.frameStartTime);
             } catch (final InterruptedException ie) {
             }
         }
     }
     System.out.println("end of run");
    }

    /**
     * Swept test of two moving circles over one tick, using fields 10 and 11 as each ball's
     * pending movement. It returns true when ball1 reaches contact within its movement relative to
     * ball2. With getIntersections it also moves both balls forward to the contact point, and with
     * doCollision it then sets new velocities and the leftover movement. Pockets and cushion ends
     * are passed in as ball2 with zero movement.
     */
    private boolean collideBalls(final int[] ball1, final int[] ball2, final boolean getIntersections, final boolean doCollision) {
        int x, y;
        // iRad is the contact distance, the mean of the two diameters: 8 for two balls, 6 for a
        // ball and a pocket of size 4, and 4 for a ball and a zero-size cushion end.
        final int iRad = (ball1[4] + ball2[4]) / 2;
        // Quick reject: if ball2's box, grown by both movements, does not reach ball1, no contact
        // is possible this tick.
        if (ball2[2] + iRad < ball1[2] - (Math.abs(ball1[10]) + Math.abs(ball2[10]))
                || ball2[2] - iRad > ball1[2] + (Math.abs(ball1[10]) + Math.abs(ball2[10]))
                || ball2[3] + iRad < ball1[3] - (Math.abs(ball1[11]) + Math.abs(ball2[11]))
                || ball2[3] - iRad > ball1[3] + (Math.abs(ball1[11]) + Math.abs(ball2[11]))) {
            return false;
        }
        // tmpA is ball1's movement as seen from ball2. If it is zero the gap cannot close, so
        // there is no contact.
        this.tmpA[0] = ball1[10] - ball2[10];
        this.tmpA[1] = ball1[11] - ball2[11];
        this.tmpA[2] = FixedMath.sqrt(FixedMath.multiply(this.tmpA[0],
                this.tmpA[0])
                + FixedMath.multiply(this.tmpA[1], this.tmpA[1]));
        if (this.tmpA[2] == 0) {
            return false; // Same speed, so they can't collide
        }
        this.tmpB[0] = ball2[2] - ball1[2];
        this.tmpB[1] = ball2[3] - ball1[3];
        this.tmpB[2] = FixedMath.sqrt(FixedMath.multiply(this.tmpB[0],
                this.tmpB[0])
                + FixedMath.multiply(this.tmpB[1], this.tmpB[1]));
        if (this.tmpA[2] < this.tmpB[2] - iRad) {
            return false; // Not even getting close
        }
        // Find the projection of B onto A:
        this.tmpC[0] =
            FixedMath.divide(this.tmpA[0], this.tmpA[2]);
        this.tmpC[1] =
            FixedMath.divide(this.tmpA[1], this.tmpA[2]);
        // x is how far along the relative path the closest approach to ball2 lies.
        x = FixedMath.multiply(this.tmpC[0], this.tmpB[0])
        + FixedMath.multiply(this.tmpC[1], this.tmpB[1]);
        if (x <= 0) {
            return false; // B's on the wrong side of A
        }

        // Find the MINIMUM DISTANCE:
        y = FixedMath.multiply(this.tmpB[2], this.tmpB[2])
        - FixedMath.multiply(x, x);
        // y holds the squared distance from ball2's centre to the path line. If that is at least
        // the squared contact distance, the path passes clear.
        final int iRadSq = FixedMath.multiply(iRad, iRad);
        if (y >= iRadSq) {
            return false;
        }
        // Stepping back sqrt(r^2 - y) from the closest approach gives the distance to first
        // contact. For example, with centres 10 apart straight ahead and r = 8: x = 10, y = 0, and
        // contact comes after 10 - 8 = 2 units; with 5 units of movement it is reached, and
        // fraction = 2 / 5 = 0.4.
        y = FixedMath.sqrt(iRadSq - y);
        x -= y;
        if (this.tmpA[2] < x) {
            return false; // Won't have moved far enough
        }
        // Change the speeds of both balls based on the angle on which they
        // collided:
        if (getIntersections) {
            final int fraction = FixedMath.divide(x, this.tmpA[2]);
            ball1[2] += FixedMath.multiply(ball1[10], fraction);
            ball1[3] += FixedMath.multiply(ball1[11], fraction);
            ball2[2] += FixedMath.multiply(ball2[10], fraction);
            ball2[3] += FixedMath.multiply(ball2[11], fraction);
            if (doCollision) {
                // tmpC becomes the unit line of centres, because at contact the centres are
                // exactly iRad apart.
                this.tmpC[0] = FixedMath.divide(ball1[2] - ball2[2],
                        iRad);
                this.tmpC[1] = FixedMath.divide(ball1[3] - ball2[3],
                        iRad);
                // x is reused as the share of the tick left after contact, 1 - fraction, capped at
                // 1.
                if ((x = FP_ONE - fraction) > FP_ONE) {
                    x = FP_ONE;
                }
                // A zero-size ball2, a cushion end, does not move: ball1's velocity is set along
                // the line of centres with the length of the relative movement. Otherwise the two
                // velocity components along the line of centres are swapped, as for equal masses,
                // and each ball gets the leftover share of its new velocity as pending movement.
                if (ball2[4] == 0) {
                    ball1[8] = FixedMath
                            .multiply(this.tmpA[2], this.tmpC[0]);
                    ball1[9] = FixedMath
                            .multiply(this.tmpA[2], this.tmpC[1]);
                } else {
                    y = FixedMath.multiply(ball1[8], this.tmpC[0])
                            + FixedMath.multiply(ball1[9],
                                    this.tmpC[1])
                                    - (FixedMath.multiply(ball2[8],
                                            this.tmpC[0]) + FixedMath
                                            .multiply(ball2[9], this.tmpC[1]));
                    ball1[8] -= FixedMath.multiply(y, this.tmpC[0]);
                    ball1[9] -= FixedMath.multiply(y, this.tmpC[1]);
                    ball2[8] += FixedMath.multiply(y, this.tmpC[0]);
                    ball2[9] += FixedMath.multiply(y, this.tmpC[1]);
                    ball2[10] = FixedMath.multiply(x, ball2[8]);
                    ball2[11] = FixedMath.multiply(x, ball2[9]);
                }
                ball1[10] = FixedMath.multiply(x, ball1[8]);
                ball1[11] = FixedMath.multiply(x, ball1[9]);
            }
        }
        return true;
    }

    /**
     * Tests one ball against one cushion segment for this tick, using signed distances along the
     * inward normal: dist now and nextDist after the pending movement. A ball that crosses from at
     * least a radius away to less than a radius hits the segment if the touch point lies between
     * its ends, or hits an end point treated as a zero-size ball. A ball already closer than a
     * radius and between the ends is pushed back and turned.
     */
    private boolean collideCushion(final int[] ball, final int[] cushion, final boolean getIntersections, final boolean altered) {
        final int dist = FixedMath.multiply(ball[2] - cushion[2], cushion[9])
        + FixedMath.multiply(ball[3] - cushion[3], cushion[10]);
        final int nextDist = FixedMath.multiply(ball[2] + ball[10] - cushion[2],
                cushion[9])
                + FixedMath.multiply(ball[3] + ball[11] - cushion[3],
                        cushion[10]);
        if (dist >= BALL_RADIUS && nextDist < BALL_RADIUS) {
            // Move the ball back to where its edge touched the cushion
            final int fraction = FixedMath.divide(dist - BALL_RADIUS, dist - nextDist);
            // fraction = (dist - R) / (dist - nextDist) is the share of the movement made before
            // touching. For example, dist 6, nextDist 2 and R 4 give 2 / 4 = 0.5.
            final int hitX = ball[2] + FixedMath.multiply(ball[10], fraction);
            final int hitY = ball[3] + FixedMath.multiply(ball[11], fraction);
            // Check to see if the ball is between the ends of the cushion
            final int fromStart = FixedMath.multiply(hitX - cushion[2], -cushion[7])
            + FixedMath.multiply(hitY - cushion[3], -cushion[8]);
            // fromStart projects the touch point onto the reversed direction from the start, and
            // fromEnd onto the direction from the end; both being at most 0 means the point lies
            // between the two ends.
            final int fromEnd = FixedMath.multiply(hitX - cushion[4], cushion[7])
            + FixedMath.multiply(hitY - cushion[5], cushion[8]);
            if (fromStart <= 0 && fromEnd <= 0) {
                if (getIntersections) {
                    ball[2] = hitX;
                    ball[3] = hitY;

                    // Rotate the ball's angle of motion around the normal
                    final int angle = (FixedMath.arccos(FixedMath.divide(
                            FixedMath.multiply(ball[8], cushion[7])
                            + FixedMath
                            .multiply(ball[9], cushion[8]),
                            FixedMath.sqrt(FixedMath.multiply(
                                    ball[8], ball[8])
                                    + FixedMath.multiply(ball[9],
                                            ball[9])))) << 1)
                                            - 205887;
                    // The new velocity is the reversed velocity turned by angle, which is twice
                    // the angle between the motion and the segment, minus a half turn; cos(102943
                    // - angle) serves as the sine. The share 1 - fraction of it becomes pending
                    // movement.
                    if (altered) {
                        final int sinA = FixedMath.cos(102943 - angle);
                        final int cosA = FixedMath.cos(angle);
                        final int dx2 = -ball[8];
                        final int dy2 = -ball[9];
                        ball[8] = FixedMath.multiply(dx2, sinA)
                        + FixedMath.multiply(dy2, -cosA);
                        ball[10] = FixedMath.multiply(FP_ONE - fraction, ball[8]);
                        ball[9] = FixedMath.multiply(dx2, cosA)
                        + FixedMath.multiply(dy2, sinA);
                        ball[11] = FixedMath.multiply(FP_ONE - fraction, ball[9]);
                    }
                }
                return true;
            }
            // If it's not between the ends of the cushion, consider it a ball
            // from the appropriate corner
            if (fromStart <= ball[4] / 2
                    && this.collideBalls(ball, new int[] { 6, 0, cushion[2],
                            cushion[3], 0, 0, 0, 360, 0, 0, 0, 0 },
                            getIntersections, altered)) {
                return true;
            }
            // Within half a diameter past either end, the end point is passed in as a zero-size
            // ball, so the contact distance becomes (8 + 0) / 2 = 4 units, one radius.
            if (fromEnd <= ball[4] / 2
                    && this.collideBalls(ball, new int[] { 6, 0, cushion[4],
                            cushion[5], 0, 0, 0, 360, 0, 0, 0, 0 },
                            getIntersections, altered)) {
                return true;
            }
        } else if (dist < BALL_RADIUS
                && (FixedMath.multiply(ball[2] - cushion[2], -cushion[7]) + FixedMath
                        .multiply(ball[3] - cushion[3], -cushion[8])) <= 0
                        && (FixedMath.multiply(ball[2] - cushion[4], cushion[7]) + FixedMath
                                .multiply(ball[3] - cushion[5], cushion[8])) <= 0) {
            // Already past the cushion line: move the ball back and reflect it
            final int fraction = FixedMath.divide(dist - BALL_RADIUS, dist - nextDist);
            // dist is already under a radius here, so the fraction is negative while the ball
            // keeps moving in. For example, dist 3, nextDist 1 and R 4 give -1 / 2, which moves
            // the ball back by half its step.
            ball[2] += FixedMath.multiply(ball[10], fraction);
            ball[3] += FixedMath.multiply(ball[11], fraction);
            // Rotate the ball's angle of motion around the normal
            final int angle = (FixedMath.arccos(FixedMath.divide(FixedMath
                    .multiply(ball[8], cushion[7])
                    + FixedMath.multiply(ball[9], cushion[8]),
                    FixedMath.sqrt(FixedMath.multiply(ball[8],
                            ball[8])
                            + FixedMath.multiply(ball[9], ball[9])))) << 1)
                            - 205887;
            final int sinA = FixedMath.cos(102943 - angle);
            final int cosA = FixedMath.cos(angle);
            final int dx2 = -ball[8];
            final int dy2 = -ball[9];
            ball[8] = FixedMath.multiply(dx2, sinA)
            + FixedMath.multiply(dy2, -cosA);
            ball[10] = FixedMath.multiply(FP_ONE - fraction, ball[8]);
            ball[9] = FixedMath.multiply(dx2, cosA)
            + FixedMath.multiply(dy2, sinA);
            ball[11] = FixedMath.multiply(FP_ONE - fraction, ball[9]);
            return true;
        }
        return false;
    }

    /**
     * Draws the fixed background, then shifts the origin 140 pixels right for the game area. It
     * sends held touch arrows again as key presses, then draws the game through updateGame(g),
     * which waits on the same lock as a step.
     */
    public final void paint(final Graphics g) {
        this.app.tableImage = null;
        try {
            if (this.ingameBg == null) {
                this.ingameBg = Image.createImage("/Ingame_BG.png");
            }
        } catch (final Exception e) {
            System.out.println("Error : " + e.toString());
        }
        g.drawImage(this.ingameBg, 0, 0, 0);
        g.translate(140, 0);
        if (this.leftHeld) {
         keyPressed(-3);
     }
     if (this.rightHeld) {
         keyPressed(-4);
     }
     updateGame(g);

    }

    /**
     * True when (tox, toy) lies strictly inside the w by h rectangle at (fromx, fromy); points on
     * an edge count as outside. For example, isInside(46, 52, 0, 155, 0, 160) is false because x =
     * 0 is on the left edge.
     */
    private static boolean isInside(final int w, final int h, final int fromx, final int fromy, final int tox, final int toy) {
        if (((tox) > (fromx)) && ((tox) < (fromx + w))) {
            if (((toy) > (fromy)) && ((toy) < (fromy + h))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps touch areas onto the key handlers. One area acts as key -5, which sets the fire flag,
     * and one as -7, which starts MenuAdRunnable. Two areas each set leftHeld and two set
     * rightHeld, which paint turns into repeated -3 or -4 presses.
     */
    protected final void pointerPressed(final int x, final int y) {
        if (isInside(138, 101, 500, 137, x, y)) {
         keyPressed(-5);
     }
     if (isInside(96, 57, 542, 300, x, y)) {
         keyPressed(-7);
     }
     if (isInside(46, 52, 0, 155, x, y)) {
         this.leftHeld = true;
     }
     if (isInside(51, 41, 44, 114, x, y)) {
         this.leftHeld = true;
     }
     if (isInside(45, 53, 94, 155, x, y)) {
         this.rightHeld = true;
     }
     if (isInside(54, 44, 45, 203, x, y)) {
         this.rightHeld = true;
     }

    }

    /**
     * Releasing anywhere ends both holds. The area checks release their own side, and the last two
     * checks catch a finger lifted outside the area it pressed.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (isInside(46, 52, 0, 155, x, y)) {
         this.leftHeld = false;
         keyReleased(-3);
     }
     if (isInside(51, 41, 44, 114, x, y)) {
         this.leftHeld = false;
         keyReleased(-3);
     }
     if (isInside(45, 53, 94, 155, x, y)) {
         this.rightHeld = false;
         keyReleased(-4);
     }
     if (isInside(54, 44, 45, 203, x, y)) {
         this.rightHeld = false;
         keyReleased(-4);
     }
     if (this.leftHeld) {
         this.leftHeld = false;
         keyReleased(-3);
     }
     if (this.rightHeld) {
         this.rightHeld = false;
         keyReleased(-4);
     }
    }

    /**
     * Mostly just sets flags for the next step to read. The exception is -7 and -203, which start
     * MenuAdRunnable on its own thread while the game is still going and clear exitScheduled. '4',
     * '7' and -3 set flags 2 and 5 together; '6', '9' and -4 set flags 3 and 6. '#' also sets
     * chatBlinkOn in network games.
     */
    public final void keyPressed(final int keyCode) {
        if ((keyCode == -7 || keyCode == -203) && !this.gameLost && !this.turnOver) {
            System.out.println("rightsoftkey pressed ->");
            new Thread(new MenuAdRunnable(this)).start();
            this.exitScheduled = false;
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
            case '5':
                this.keyStates[4] = true;
                break;
            case '2':
                this.keyStates[0] = true;
                break;
            case '8':
                this.keyStates[1] = true;
                break;
            case '*':
                this.keyStates[9] = true;
                break;
            case '#':
                this.keyStates[10] = true;
                if (this.networkGame) {
                 this.chatBlinkOn = true;
             }
             break;
            case '4':
            case -3:
            case '7':
                this.keyStates[5] = true;
                this.keyStates[2] = true;
                break;
            case '6':
            case -4:
            case '9':
                this.keyStates[6] = true;
                this.keyStates[3] = true;
                break;
            default:
                break;
          }
    }

    /**
     * Clears the flags its keys set, so a key counts as held from press to release. The fire and
     * rotate flags can be cleared earlier by the step that uses them.
     */
    public final void keyReleased(final int keyCode) {
        System.out.println("In keyReleased : " + keyCode);
        switch (keyCode) {
            case -6:
            case -5:
            case '5':
                this.keyStates[4] = false;
                break;
            case '2':
                this.keyStates[0] = false;
                break;
            case '8':
                this.keyStates[1] = false;
                break;
            case '*':
                this.keyStates[9] = false;
                break;
            case '4':
            case -3:
                this.keyStates[5] = false;
                this.keyStates[2] = false;
                break;
            case '6':
            case -4:
                this.keyStates[6] = false;
                this.keyStates[3] = false;
                break;
            case '#':
                this.keyStates[10] = false;
             break;
            default:
                break;
          case '7':
                this.keyStates[5] = false;
                this.keyStates[2] = false;
                break;
            case '9':
                this.keyStates[6] = false;
                this.keyStates[3] = false;
                break;
        }
    }

    /**
     * Replaces each '#' and the single digit after it with that entry of replacements;
     * formatText("Player #0 wins", {"2"}) gives "Player 2 wins". A '#' at the very end or before a
     * non-digit throws. A replacement that contains '#' is itself expanded on the next pass.
     */
    private static String formatText(String s, final String[] replacements) {
        while (s.indexOf('#') != -1) {
         s = s.substring(0, (s.indexOf('#')))
         + replacements[Integer.parseInt(s.substring(
                 (s.indexOf('#') + 1),
                 (s.indexOf('#') + 2)))]
                 + s.substring((s.indexOf('#') + 2), s.length());
     }
     return s;
    }

    /**
     * Draws each line in yellow, one font height apart starting at y, through app.drawText with
     * HCENTER anchoring at x 15.
     */
    private void drawMessage(final Graphics g, final String[] message, final Font font, final int y) {
        int i = 0, maxWidth = 0, graphicY = y;
        for (i = 0; i < message.length; i++) {
         maxWidth = Math.max(font.stringWidth(message[i]), maxWidth);
     }
     g.setColor(255, 255, 0);

     for (i = 0; i < message.length; i++) {
         g.setFont(font);
         this.app.drawText(message[i], g, Graphics.HCENTER, 15,
                 graphicY + (font.getHeight() * i));
     }
    }

    /**
     * Draws the width by height window of img that starts at source (x, y) so it appears at
     * (fromx, fromy). The clip limits drawing to the target rectangle, and the image is shifted
     * back by the source position. drawSprite(g, 50, 60, img, 26, 0, 13, 13) draws the image at
     * (24, 60) with only x 50 to 62 and y 60 to 72 visible. The clip is then reset to the full
     * screen, and errors are ignored.
     */
    private static void drawSprite(final Graphics g, final int fromx, final int fromy, final Image img, final int x, final int y, final int width, final int height) {
        try {
            g.setClip(fromx, fromy, width, height);
            g.drawImage(img, fromx - x, fromy - y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (final Exception e) {
        }
    }

    // Draw player id and status bar
    private void drawHud(final Graphics g) {
        // Shows the current side's set beside its row: y 42 for player 0 and y 105 for player 1.
        // An open table shows both set icons; set 2 shows the cell at column 3 of row 0; set 1 or
        // the black shows the first cell of row 8.
        chatButtonY = 42;
        chatButtonYAlt = 105;

        if (networkGame) {
            if (chatBlinkOn) {
                loadImage("/chatbutton.PNG");
            } else {
                loadImage("/chatbutton_blink.PNG");
                chatBlinkOn = true;
            }
        }
        if (this.players[this.currentPlayer][1] == 3) {
            if (this.currentPlayer == 0) {
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 3), chatButtonY, ballsImage, 0,
                        (8 * this.spriteSize), this.spriteSize,
                        this.spriteHeight);
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 3 / 2), chatButtonY, ballsImage,
                        (3 * this.spriteSize), 0, this.spriteSize,
                        this.spriteHeight);
            } else {

                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 3), chatButtonYAlt, ballsImage, 0,
                        (8 * this.spriteSize), this.spriteSize,
                        this.spriteHeight);
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 3 / 2), chatButtonYAlt,
                        ballsImage, (3 * this.spriteSize), 0, this.spriteSize,
                        this.spriteHeight);
            }
        } else if (this.players[this.currentPlayer][1] == 2) {
            if (this.currentPlayer == 0) {
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 5 / 2), chatButtonY, ballsImage,
                        (3 * this.spriteSize), 0, this.spriteSize,
                        this.spriteHeight);
            } else {

                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 5 / 2), chatButtonYAlt,
                        ballsImage, (3 * this.spriteSize), 0, this.spriteSize,
                        this.spriteHeight);
            }
        } else {
            if (this.currentPlayer == 0) {
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 5 / 2), chatButtonY, ballsImage,
                        0, (8 * this.spriteSize), this.spriteSize,
                        this.spriteHeight);
            } else {
                this.drawSprite(g, screenWidth - 105
                        - (this.spriteSize * 5 / 2), chatButtonYAlt,
                        ballsImage, 0, (8 * this.spriteSize), this.spriteSize,
                        this.spriteHeight);
            }
        }

    }

	static boolean setRunning(PoolCanvas canvas, boolean b) {
		return canvas.running = false;
	}
}
