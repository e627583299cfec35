/*
 * Runs a phone boxing game as one canvas-driven state machine. A 66 ms loop in run calls update,
 * which dispatches on the static state byte to per-screen logic, and then paint draws the screen
 * for that same state. setState is the normal way into a screen: it records previousState, resets
 * the menu fields, picks the soft-key labels and does per-screen setup. The fight, the punchbag
 * drills and the career ladder keep their progress in static fields that these screens read and
 * write in turn, with opponent data kept in the Boxer class. Settings and career progress are
 * saved as digit strings in two record stores, and MIDI players sit in a static array indexed by
 * track.
 */
package EvbeVan;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Reads the keyCodes array, keyState bitmask and lastKey that BaseCanvas supplies, and clears
 * keyState or lastKey itself once an input has been used. Most game state is static, so static
 * helpers such as playSound, saveGame and showBannerOverlay can reach it without an instance.
 */
public final class BoxingGame extends BaseCanvas {
    /**
     * Kept static so static helpers can reach the owning midlet's canvas for repaints and call
     * quit from the quit confirmation.
     */
    public static EvbeVan midlet;
    /**
     * Index into the language list in loadStrings; 0 selects the first entry, and nothing shown
     * here changes it.
     */
    byte language = 0;

    /**
     * screenWidth is fixed to 176 in init while screenHeight comes from the device; halfWidth and
     * halfHeight are derived from them by shifting right by one.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;

    /**
     * Current screen id; update, paint, onSelect and onBack all switch on it, and previousState is
     * the target that onBack and several resume paths return to.
     */
    public static byte state = 0;
    public static byte previousState = 0;

    /**
     * The player always has boxerId 0, which also indexes Boxer.names, Boxer.stats and the ladder
     * entry that marks the player's place.
     */
    public Boxer playerBoxer;
    public Boxer opponentBoxer;

    /**
     * Four ring corners in screen pixels, recomputed from angle by updateRingCorners; moveBoxer,
     * drawRing and drawRopes all read them.
     */
    Point[] ringCorners;
    Point projectionCenter;

    /**
     * Ring rotation in degrees, advanced once per frame on menu screens and wrapped from 361 back
     * to 0; perspectiveDivisor 3 removes a third of each corner's y to tilt the ring.
     */
    public static int angle = 210;
    public static int perspectiveDivisor = 3;

    /**
     * roundIndex is the zero-based round being fought; countdown and countTarget drive the
     * knockdown count in states 23 and 24.
     */
    public static int roundIndex;
    public static int countdown;
    public static int countTarget;
    /**
     * ladderVisits counts entries to the career ladder between challenger offers;
     * declinedChallenges counts refused offers, and the second refusal costs a ladder place.
     */
    public static int ladderVisits;
    public static int declinedChallenges;
    public static int selectedFighter;

    /**
     * Splash and title images; frameIndex selects both the splash frame and its background colour
     * from bgColors.
     */
    public static Image[] splashFrames;
    public static Image[] titleFrames;
    public static byte frameIndex;

    /**
     * Millisecond timestamps: stateTimer is shared by many screens through resetTimer, blinkTimer
     * paces blinking and the drill clock, and countdownTimer paces the knockdown count.
     */
    public static long stateTimer;
    public static long blinkTimer;
    public static long countdownTimer;

    /**
     * Title-screen slide offsets that count down to 0; slideX is reused for the sliding help pages
     * in state 19.
     */
    public static int slideX;
    public static int slideY;

    /**
     * Background colour for each splash frame, indexed by frameIndex.
     */
    public static int[] bgColors = {16777215, 3166648, 16777215};

    /**
     * The 121 localized strings from loadStrings; soft keys, menus and every text screen refer to
     * them by index.
     */
    public static String[] strings;

    /**
     * Each menu is a list of string indices drawn one per row by drawMenu; onSelect acts on the
     * row position, so reordering an array changes which action a row triggers.
     */
    public static int[] mainMenu = {11, 12, 13, 23, 15};
    public static int[] optionsMenu = {14, 21, 22, 18, 24};
    public static int[] confirmMenu = {17, 19};
    public static int[] yesNoMenu = {27, 28};
    public static int[] settingsMenu = {30, 17, 19, 29, 23};
    public static int[] pauseMenu = {30, 17, 19, 40, 23};

    /**
     * Round lengths in seconds that the options menu cycles through; a stored roundSeconds outside
     * this list restarts the cycle at the first entry.
     */
    public static byte[] boutOptions = {20, 30, 40, 50, 60, 70, 80, 90};

    /**
     * Bout length in rounds (cycled 3 to 12) and seconds per round; both are persisted by
     * saveSettings.
     */
    public static byte rounds = 3;
    public static byte roundSeconds = 60;

    /**
     * Slide flags shared by the menu highlight animation in handleMenuInput and the help pages in
     * state 19.
     */
    public static boolean slidingIn = false;
    public static boolean slidingOut = false;
    /**
     * wrapAround decides whether moving past either end of a menu jumps to the other end or stays
     * put; setState turns it on for each new screen.
     */
    public static boolean wrapAround;
    public static boolean blinkOn;

    public static boolean showBanner = false;

    /**
     * selection is the highlighted row or item; firstOption and optionCount bound it, and
     * previousSelection lets states 4 and 5 start a scroll only when the selection actually moved.
     */
    public static int selection;
    public static int previousSelection;
    public static int optionCount;
    public static int firstOption;

    /**
     * String indices of the soft-key labels; a label of 0 blocks that key's action in
     * handleMenuInput, and the state 19 back test also checks it.
     */
    public static int leftLabel;
    public static int rightLabel;

    /**
     * menuSlide animates the menu highlight; tintLevel darkens the ring colours on the tips, help
     * and about screens.
     */
    public static int menuSlide;
    public static int tintLevel;

    /**
     * winnerId indexes Boxer.names for the result text; resultMessage is the result string index,
     * with 0 meaning no result yet; kosShake is the spread of the split knockout image.
     */
    public static int winnerId;
    public static int resultMessage;
    public static int kosShake;

    /**
     * Stored as 0 or 1 so saveSettings can write each as a single digit.
     */
    public static int musicOn = 1;
    public static int sfxOn = 1;

    /**
     * Images loaded on first draw and set back to null by releaseMenuImages to free memory; each
     * draw path reloads what it needs when it finds null.
     */
    public static Image polesImage = null;
    public static Image barImage = null;
    public static Image splatImage = null;
    public static Image punchbagImage = null;
    public static Image punchbagLitImage = null;
    public static Image glovesImage = null;
    public static Image trainingIcons = null;
    public static Image statIcons = null;
    public static Image hud1Image = null;
    public static Image hud2Image = null;
    public static Image hudLightImage = null;
    public static Image beltImage = null;
    public static Image kosImage = null;

    /**
     * backgrounds[1] is loaded in loadResources for the fight HUD; backgrounds[0] is loaded lazily
     * by the menu screens.
     */
    public static Image[] backgrounds;

    /**
     * animFrame cycles 0 to 7 on the round screens; a splat field is -1 when idle and 0 or 1 while
     * its two-frame hit effect plays.
     */
    public int animFrame = 0;
    public int opponentSplat;
    public int playerSplat;

    /**
     * largeFont is built in loadResources, so the splash, banner and title screens draw text with
     * smallFont only.
     */
    private TextRenderer largeFont;
    private TextRenderer smallFont;

    /**
     * roundSecondsLeft is the fight or drill clock; hitBalance runs from -54 to 54 and grows as
     * the player lands punches and shrinks as the opponent does.
     */
    public static int roundSecondsLeft;
    public static int hitBalance;

    /**
     * isCareer marks ladder bouts, which change stats and rank; isChallenge marks the single-round
     * training bout.
     */
    public static boolean isCareer;
    public static boolean isChallenge;

    public static Image portraitsImage = null;

    // Key codes of the secret sequence that unlocks every fighter
    public static int[] cheatCode = {Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM1};
    /**
     * cheatIndex is how many keys of cheatCode have matched; cheatTime stamps the last match so a
     * stalled sequence resets after 3 s.
     */
    public static int cheatIndex;
    public static long cheatTime;
    public static boolean cheatUnlocked = false;

    public static String appVersion;

    /**
     * selectedSlot is the stat row picked in state 13; flashCountdown is the number of frames left
     * in which state 30 adds 1 to that stat.
     */
    public static byte selectedSlot;
    public static int flashCountdown;

    /**
     * Holds the ring angle while the tips screen is opened from the fight pause menu, so resuming
     * restores the camera.
     */
    public static int savedAngle;
    public static boolean angleSaved = false;

    /**
     * savedState keeps the back target of the screen hidden by hideNotify; savedLeft and
     * savedRight keep the fight's soft-key labels across the pause menu.
     */
    public static byte savedState;
    public static int savedLeft;
    public static int savedRight;

    /**
     * Element 1 is the vertical offset of the upper title frame relative to the lower one, used by
     * the title slide and drawTitleFrames.
     */
    public static final int[] titleOffsets = {41, -10};

    /**
     * Radius passed to fromPolar for the ring corners; drawRing lowers it by 30 for a moment to
     * get the inner canvas.
     */
    public static int ringRadius = 135;

    /**
     * Set when run asks for a repaint and cleared at the end of paint, so only one repaint request
     * is pending at a time.
     */
    public static boolean needsRepaint = false;

    /**
     * Animated offset of the portrait wheel and ladder, moved 4 units per frame toward 0; input
     * waits until it reaches 0.
     */
    int menuScroll = 0;

    /**
     * drillPhase is the punchbag sub-state; nextPhase holds a phase change until both gloves are
     * back, with -1 meaning none.
     */
    public static byte drillPhase;
    public static byte nextPhase;

    /**
     * One row per bag target: x, y and width of its lit area, x of its tile in the lit-target
     * sheet, and the gloveRests row its glove starts from and returns to. The target's x and y are
     * also the glove's destination.
     */
    public static final int[][] punchTargets = {{37, 45, 36, 0, 4}, {65, 17, 43, 37, 5}, {100, 44, 36, 81, 5},
            {37, 86, 36, 118, 2}, {98, 85, 37, 155, 3}, {38, 126, 36, 193, 0}, {64, 154, 43, 230, 1},
            {98, 125, 37, 274, 1}};

    /**
     * One row per glove pose: x of the frame in the glove sheet, frame width, and the rest point x
     * and y the glove starts from and returns to.
     */
    public static final int[][] gloveRests = {{0, 114, -26, 208}, {115, 114, 113, 208}, {0, 114, -103, 110},
            {115, 114, 176, 133}, {0, 114, -99, 70}, {115, 114, 176, 62}};

    /**
     * Glove positions in pixels; a target of -1 means that glove is idle, stage 0 travels to the
     * bag and stage 1 returns, and step is a speed factor from 1 to 5.
     */
    Point leftGlove;
    Point rightGlove;
    int leftTarget;
    int leftStage;
    int leftStep;
    int rightTarget;
    int rightStage;
    int rightStep;

    /**
     * punchSequence holds sequenceLength random targets; sequenceIndex counts targets shown,
     * sequenceHits targets repeated, and sequenceTarget is the current sequence length.
     */
    static int sequenceLength = 50;
    static int[] punchSequence;
    static int sequenceIndex;
    static int sequenceHits;
    static int sequenceTarget;
    static int punchScore;
    /**
     * Per-target light state: 0 dark, 1 shown, 2 correct hit, 3 wrong hit; a target goes dark once
     * its cooldown has passed since punchHitTime.
     */
    static long[] punchHitTime;
    static long[] punchCooldown;
    static byte[] punchState;
    boolean speedDrill = false;

    /**
     * roundScores[0] holds the player's scores and roundScores[1] the opponent's, one column per
     * round; -1 marks a round not yet fought.
     */
    static int[][] roundScores;
    static boolean playerWon;
    static boolean opponentWon;
    /**
     * Up to six knockdowns in the current round, 0 for the player and 1 for the opponent, with -1
     * marking a free slot; cleared by startRound.
     */
    static byte[] knockdownLog = {-1, -1, -1, -1, -1, -1};

    /**
     * Set by finishBout when a win swaps the player above the beaten fighter; the next entry to
     * state 5 reads it and clears it.
     */
    public static boolean rosterSwapped = false;

    /**
     * pendingMove is the action queued by a number key (-1 none); moveCharge builds while a
     * direction is held; lastMoveTime times out action 12; playerDown says which boxer is being
     * counted.
     */
    static byte pendingMove = -1;
    static int moveCharge;
    static long lastMoveTime;
    static boolean playerDown = false;
    /**
     * comboCount counts hooks and body shots landed within 3 s of each other; more than five stun
     * the opponent.
     */
    static int comboCount = 0;
    static long comboTime;

    /**
     * Opponent AI state: aiPhase as listed in updateOpponentAi, aiMove the punch to throw, aiDelay
     * a wind-up or wait in ms, aiCounter frames left in a movement phase, and aiTimer and aiStart
     * the start times of waits.
     */
    int aiPhase = 0;
    int aiMove;
    int aiDelay;
    int aiCounter;
    long aiTimer = 0L;
    long aiStart = 0L;

    /**
     * Positions, clip sizes and widths for the between-rounds screen, read by index in
     * drawFightHud.
     */
    public static final int[] layoutCoords = {86, 7, 136, 10, 15, 134, 144, 15, 49, 163, 178, 5, 10, 96, 139, 67,
            75, 56, 120, 88};

    /**
     * Index of the ring corner with the smallest y, set by updateRingCorners; moveBoxer, drawRing
     * and drawRopes build their corner order from it.
     */
    int nearestPole = 0;

    /**
     * Positions and sizes for the in-fight HUD, read by index in drawHud.
     */
    public static final int[] hudCoords = {3, 141, 14, 80, 16, 4, 50, 5, 80, 15, 4, 74, 4, 50, 39, 103, 17, 34, 2};

    /**
     * One player per track name; track 0 loops as music and the others play once as effects.
     */
    private static Player[] players;
    public static final String[] trackNames = {"music_title", "sfx_bell", "sfx_jab", "sfx_hook", "sfx_body",
            "sfx_hit", "blank"};
    /**
     * currentTrack is the last track started, which stopSound and closeSound act on; errorTrack
     * and soundError make paint retry a start that failed.
     */
    private static int currentTrack;
    private static int errorTrack;
    private static boolean soundError = false;

    public BoxingGame(EvbeVan owner) {
        midlet = owner;
    }

    /**
     * Sets up everything needed before large resources load: screen size, key mapping, small font,
     * saved settings, splash images and strings, then enters the splash state.
     */
    public final void init() {
        // Width is fixed while height comes from the device; paint shifts drawing 16 px right and
        // fills span screenWidth + 32.
        screenWidth = 176;
        screenHeight = getCanvasHeight();

        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;

        System.out.println("screenw " + screenWidth);
        System.out.println("screenh " + screenHeight);
        System.out.println("hscreenw " + halfWidth);
        System.out.println("hscreenh " + halfHeight);

        // Entry i becomes keyCodes[i]; fight and drill input compare lastKey with fixed slots of
        // keyCodes, so reordering this list changes which number key throws which punch.
        int[] keyMap = {Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM3, Canvas.KEY_STAR, Canvas.KEY_NUM2,
                Canvas.KEY_POUND, Canvas.KEY_NUM4, Canvas.KEY_NUM0, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM5,
                Canvas.KEY_NUM9};

        for (int i = 0; i < keyMap.length; i++) {
            super.keyCodes[i] = keyMap[i];
        }

        this.smallFont = new TextRenderer(7, 7);
        this.smallFont.glyphs = new GlyphSet("font7.png");
        this.smallFont.spacing = 0;

        // Loaded before any screen shows, so the saved music setting applies to the first
        // playSound(0) call on the title screen.
        loadSettings();

        // Three splash frames: 0 and 1 are shown in turn in state 0, and 2 is the backdrop of
        // states 17 and 1.
        splashFrames = new Image[3];
        titleFrames = new Image[2];

        for (int i = 0; i < 3; i++) {
            splashFrames[i] = ResourceLoader.loadImage("s" + i + ".png");
        }

        for (int i = 0; i < 2; i++) {
            titleFrames[i] = ResourceLoader.loadImage("t" + i + ".png");
        }

        frameIndex = 0;
        ladderVisits = 0;
        declinedChallenges = 0;

        // Must run before the first paint that draws text, since soft keys and menus index
        // strings.
        loadStrings(this.language);

        // Starts the 2-second splash timer that update checks in state 0.
        resetTimer();
        setState((byte) 0);
    }

    /**
     * Loads the heavy resources once, from update in state 17: large font, math tables, menu bar
     * image, HUD backdrop, both boxers, ring, sounds, version string and saved career.
     */
    public final void loadResources() {
        this.largeFont = new TextRenderer(12, 14);
        // Called here, before the ring corners and boxer movement that the menus and fights go on
        // to compute.
        MathUtil.initTables();

        try {
            this.largeFont.glyphs = new GlyphSet(Image.createImage("/22904.png"),
                    ResourceLoader.loadFontData("font14.bin"));
            barImage = Image.createImage("/22401.png");
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }

        backgrounds = new Image[2];
        backgrounds[1] = ResourceLoader.loadImage("back1.png");

        // Both boxers start near the screen centre; startRound later repositions them relative to
        // ring corners 2 and 0.
        this.playerBoxer = new Boxer(new Point(halfWidth - 10, halfHeight), 21);
        this.playerBoxer.boxerId = 0;

        this.opponentBoxer = new Boxer(new Point(halfWidth - 10, halfHeight - 20), 12);

        // Seed corners; updateRingCorners replaces them and uses the old corner 0 only as its
        // first candidate for the topmost corner. The projection centre that follows is
        // fixed-point, so 22528 and 45568 are 88 and 178 pixels after shifting right by 8.
        this.ringCorners = new Point[4];
        this.ringCorners[0] = new Point(122, 41);
        this.ringCorners[1] = new Point(218, 151);
        this.ringCorners[2] = new Point(53, 214);
        this.ringCorners[3] = new Point(-43, 104);

        // Fixed-point (<< 8) centre of the ring projection
        this.projectionCenter = new Point(22528, 45568);

        // A sound failure is only logged; players may then stay null, and playSound checks for
        // that before each use.
        try {
            createPlayers();
            loadSounds();
        } catch (Exception exception) {
            System.out.println("ERROR! creating sound driver and loading sounds : " + exception);
        }

        // The version is put into string 120, which the about screen (state 32) shows.
        try {
            appVersion = midlet.getAppProperty("MIDlet-Version");
        } catch (NullPointerException nullPointerException) {
            System.out.println("ERROR! Extracting version number : " + nullPointerException);
        }
        strings[120] = ResourceLoader.replaceParam(strings[120], appVersion);

        // Overrides the default lock flags, ladder and stats with the saved career when a record
        // exists.
        loadGame(false);
    }

    /**
     * Drops the splash frames once the title screen is left; paint checks splashFrames for null
     * before drawing.
     */
    public static final void releaseSplashImages() {
        if (splashFrames != null) {
            splashFrames[0] = null;
            splashFrames[1] = null;
            splashFrames[2] = null;
        }
        splashFrames = null;
        System.gc();
    }

    /**
     * Frees images that the screens reload lazily; the titleFrames array is kept and only its
     * elements are cleared, so drawTitleFrames can refill them.
     */
    public final void releaseMenuImages() {
        if (titleFrames != null) {
            titleFrames[0] = null;
            titleFrames[1] = null;
        }
        portraitsImage = null;
        hud1Image = null;
        hud2Image = null;
        hudLightImage = null;
        statIcons = null;
        trainingIcons = null;
        punchbagImage = null;
        punchbagLitImage = null;
        glovesImage = null;
        System.gc();
    }

    /**
     * Shows string 57 in a box over any screen at the next paint; hideBannerOverlay only clears
     * the flag.
     */
    public static final void showBannerOverlay() {
        showBanner = true;
        midlet.canvas.repaint();
    }

    public static final void hideBannerOverlay() {
        showBanner = false;
    }

    /**
     * When the app is hidden during any screen except the splash and the pause screen, it pauses
     * in state 33. setState makes the hidden screen the new previousState, so savedState first
     * keeps that screen's own back target, and onSelect in state 33 later restores both.
     */
    public final void hideNotify() {
        if (state != 33 && state > 0) {
            savedState = previousState;
            setState((byte) 33);
            // Closes rather than just stops the current player, so playSound must create it again
            // after resume.
            closeSound();
        }
        // Restarts stateTimer so a timed screen does not jump ahead on resume.
        resetTimer();
    }

    /**
     * Main loop aiming at one frame per 66 ms: update, then one repaint request, then
     * serviceRepaints, which waits until the pending paint is done.
     */
    public final void run() {
        while (true) {
            long frameStart = System.currentTimeMillis();
            try {
                update();
                if (!needsRepaint) {
                    needsRepaint = true;
                    repaint();
                }
                serviceRepaints();
            } catch (Exception exception) {}
            // If the frame took longer than 66 ms the delay is negative; Thread.sleep then throws
            // IllegalArgumentException, which is caught, so that frame does not sleep.
            int delay = 66 - (int) (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(delay);
            } catch (Exception exception) {}
        }
    }

    public final void update() {
        // Per-frame logic for the current screen. isSelectPressed clears keyState, so a press
        // handled here is not seen again by handleMenuInput in the same frame.
        switch (state) {
            case 0:
                // After 2 s or a select press the splash frame advances. From frame 0 it goes to
                // 1; from 1 it reaches 2, which equals length - 1, so it steps back to 1 and state
                // 17 starts. Frame 2 is then used only as a backdrop.
                if (System.currentTimeMillis() - stateTimer <= 2000L && !isSelectPressed()) {
                    break;
                }
                frameIndex++;
                if (frameIndex >= splashFrames.length - 1) {
                    frameIndex--;
                    setState((byte) 17);
                }
                resetTimer();
                return;
            case 1:
                // The title slides in: slideX falls 6 and slideY 3 per frame from 132 and 66, so
                // both reach 0 after 22 frames.
                if (slideX > 6) {
                    slideX -= 6;
                } else {
                    slideX = 0;
                }
                if (slideY > 3) {
                    slideY -= 3;
                } else {
                    slideY = 0;
                }
                // Select during the slide snaps it to the end; select after it is finished opens
                // the main menu and frees the splash images.
                if (isSelectPressed()) {
                    if (slideX == 0 && slideY == 0) {
                        setState((byte) 2);
                        releaseSplashImages();
                        return;
                    }
                    slideX = 0;
                    slideY = 0;
                    return;
                }
                break;
            case 2:
            case 3:
            case 12:
            case 15:
            case 21:
            case 26:
            case 28:
            case 31:
            case 35:
                // Menu screens turn the ring one degree per frame behind the menu and step the
                // selection with the vertical masks 1 and 2.
                angle++;
                if (angle > 360) {
                    angle = 0;
                }
                updateRingCorners();
                handleMenuInput(1, 2);
                return;
            case 4:
                // While the portrait wheel is still easing toward 0 in steps of 4, the frame does
                // nothing else, so input waits until the scroll ends.
                if (menuScroll != 0) {
                    if (menuScroll > 0) {
                        menuScroll -= 4;
                        if (menuScroll <= 0) {
                            menuScroll = 0;
                            return;
                        }
                    } else if (menuScroll < 0) {
                        menuScroll += 4;
                        if (menuScroll >= 0) {
                            menuScroll = 0;
                        }
                    }
                    return;
                }
                // Locked fighters get a right label of 0, which makes handleMenuInput ignore
                // select, so only unlocked fighters can be picked.
                if (Boxer.locked[selection]) {
                    setSoftKeys(3, 0);
                } else {
                    setSoftKeys(3, 25);
                }
                // The wheel is stepped with masks 4 and 8 rather than 1 and 2.
                handleMenuInput(4, 8);
                if (System.currentTimeMillis() - stateTimer > 500L) {
                    blinkOn = !blinkOn;
                    resetTimer();
                    return;
                }
                break;
            case 5: {
                // The ladder eases its scroll the same way as the wheel before taking input.
                if (menuScroll != 0) {
                    if (menuScroll > 0) {
                        menuScroll -= 4;
                        if (menuScroll <= 0) {
                            menuScroll = 0;
                            return;
                        }
                    } else if (menuScroll < 0) {
                        menuScroll += 4;
                        if (menuScroll >= 0) {
                            menuScroll = 0;
                        }
                    }
                    return;
                }
                // The player may pick any fighter at a lower ladder index or the one directly
                // above. With the player at index 3, indices 0, 1, 2 and 4 get a select label.
                int playerRank = 0;
                for (int i = 0; i < Boxer.ladder.length; i++) {
                    if (Boxer.ladder[i] == 0) {
                        playerRank = i;
                        break;
                    }
                }
                if (selection != playerRank && selection <= playerRank + 1) {
                    setSoftKeys(3, 25);
                } else {
                    setSoftKeys(3, 0);
                }
                if (System.currentTimeMillis() - stateTimer > 500L) {
                    blinkOn = !blinkOn;
                    resetTimer();
                }
                // Masks 2 and 1 are swapped relative to other menus: the ladder is drawn with
                // higher indices higher on screen, so the key with bit 2 lowers the selection.
                handleMenuInput(2, 1);
                return;
            }
            case 6:
            case 13:
                // States 6 and 13 blink twice as fast as the picker screens, every 250 ms.
                if (System.currentTimeMillis() - stateTimer > 250L) {
                    blinkOn = !blinkOn;
                    resetTimer();
                }
                handleMenuInput(4, 8);
                return;
            case 8:
            case 10:
            case 25:
                updateRoundScreen();
                return;
            case 9:
                updateFight();
                return;
            case 11:
                updatePunchbag();
                return;
            case 16:
            case 20:
            case 22:
            case 34:
                handleMenuInput(1, 2);
                return;
            // The first pass sets the banner flag and loads every resource within this one update;
            // the next pass clears the banner and opens the title, so loadResources runs once per
            // entry to state 17.
            case 17:
                if (!showBanner) {
                    repaint();
                    showBanner = true;
                    loadResources();
                    return;
                }
                showBanner = false;
                setState((byte) 1);
                return;
            case 18:
            case 32:
                angle++;
                if (angle > 360) {
                    angle = 0;
                }
                // The ring darkens by 4 per frame until tintLevel is no longer above -50: 0, -4,
                // ..., -48, then -52, where it stays.
                if (tintLevel > -50) {
                    tintLevel -= 4;
                }
                updateRingCorners();
                handleMenuInput(4, 8);
                return;
            case 19:
                // The help pages can be left with the left soft key at any time, returning to
                // previousState, which setState fixed at the options menu.
                if (isLeftSoftPressed() && leftLabel != 0) {
                    setState(previousState);
                }
                angle++;
                if (angle > 360) {
                    angle = 0;
                }
                updateRingCorners();
                // A page first slides into place at 24 px per frame until slideX is back at 0,
                // then the 3-second timer starts.
                if (slidingOut) {
                    if (slideX > 0) {
                        slideX -= 24;
                        return;
                    }
                    slideX = 0;
                    slidingOut = false;
                    resetTimer();
                    return;
                }
                // Sliding out pushes the text off to screenWidth, then the next page (wrapping
                // after the last of optionCount pages) slides back in.
                if (slidingIn) {
                    if (slideX < screenWidth) {
                        slideX += 24;
                    } else {
                        slideX = screenWidth;
                        slidingIn = false;
                        slidingOut = true;
                        selection++;
                        if (selection > optionCount - 1) {
                            selection = 0;
                        }
                    }
                }
                if (tintLevel > -50) {
                    tintLevel -= 4;
                }
                // A new slide-out starts after 3 s or a select press, and only while no slide is
                // running.
                if (System.currentTimeMillis() - stateTimer <= 3000L && !isSelectPressed() || slidingOut
                        || slidingIn) {
                    break;
                }
                slidingIn = true;
                resetTimer();
                return;
            case 23:
                // One count step per second. At 11 the bell plays, and when the count reaches
                // countTarget a target below 10 lets the fallen boxer rise (state 24) while the
                // target of 14 ends the round.
                if (System.currentTimeMillis() - countdownTimer > 1000L) {
                    countdown++;
                    if (countdown == 11) {
                        playSound(1);
                    }
                    if (countdown == countTarget) {
                        if (countTarget < 10) {
                            setState((byte) 24);
                        } else {
                            endRound();
                        }
                    }
                    countdownTimer = System.currentTimeMillis();
                }
                // Both boxers keep animating during the count; the splat effects are cleared each
                // frame.
                this.playerBoxer.update();
                this.opponentBoxer.update();
                this.opponentSplat = -1;
                this.playerSplat = -1;
                // While the opponent is being counted, the player's boxer is moved by its speed
                // along y whenever the two are within 50 px.
                if (isClose(50) && !playerDown) {
                    moveBoxer(0, this.playerBoxer.getSpeed(), this.playerBoxer);
                }
                if (isRightSoftPressed()) {
                    setState((byte) 20);
                }
                break;
            case 24:
                // The fallen boxer regains 20 health per frame, capped at 700, for about a second
                // after the final count, then both return to action 2 and the fight resumes.
                if (playerDown) {
                    this.playerBoxer.health += 20;
                    if (this.playerBoxer.health > 700) {
                        this.playerBoxer.health = 700;
                    }
                } else {
                    this.opponentBoxer.health += 20;
                    if (this.opponentBoxer.health > 700) {
                        this.opponentBoxer.health = 700;
                    }
                }
                if (System.currentTimeMillis() - countdownTimer > 1000L) {
                    this.playerBoxer.setAction((byte) 2);
                    this.playerBoxer.frame = 0;
                    this.opponentBoxer.setAction((byte) 2);
                    this.opponentBoxer.frame = 0;
                    setState((byte) 9);
                    countdownTimer = System.currentTimeMillis();
                    return;
                }
                break;
            case 30:
                // Adds 1 to the chosen stat on each of the 15 frames set by onSelect, so a stat
                // gains up to 15, capped at 100 by adjustStat.
                if (flashCountdown != 0) {
                    flashCountdown--;
                    adjustStat(selectedSlot, 1);
                    blinkOn = true;
                } else {
                    blinkOn = false;
                }
                handleMenuInput(4, 8);
                return;
            case 33:
                if (System.currentTimeMillis() - stateTimer > 250L) {
                    blinkOn = !blinkOn;
                    resetTimer();
                }
                handleMenuInput(1, 2);
                return;
            default:
                break;
        }
    }

    /**
     * Central screen switch: records the old screen as previousState, resets the menu fields and
     * wrapAround, then runs per-screen setup. Some cases overwrite previousState to fix where back
     * leads, and some call setState again, so the last call decides the final screen.
     */
    public final void setState(byte newState) {
        previousState = state;
        state = newState;

        selection = 0;
        optionCount = 0;
        firstOption = 0;
        menuSlide = 0;
        wrapAround = true;

        switch (state) {
            case 1:
                // Start offsets of the title slide that update counts down in state 1.
                slideX = 132;
                slideY = 66;
                playSound(0);
                setSoftKeys(0, 6);
                break;
            case 2:
                // Resets the ring centre moved by fights, and fixes the back target to the title
                // screen however the menu was reached.
                optionCount = mainMenu.length;
                playSound(0);
                setSoftKeys(16, 5);
                this.projectionCenter.x = 22528;
                this.projectionCenter.y = 45568;
                previousState = 1;
                break;
            case 3:
                optionCount = optionsMenu.length;
                setSoftKeys(3, 5);
                previousState = 2;
                break;
            case 4:
                // firstOption 1 keeps id 0, the player, off the wheel, and selection starts on
                // fighter 1.
                isCareer = false;
                firstOption = 1;
                optionCount = Boxer.names.length;
                selection = 1;
                setSoftKeys(3, 25);
                break;
            case 5:
                // The selection opens on the ladder index that holds the player.
                for (int i = 0; i < Boxer.ladder.length; i++) {
                    if (Boxer.ladder[i] == 0) {
                        selection = i;
                        break;
                    }
                }
                // After a winning swap: a player now at index 9 sees the champion screen (state
                // 15) with the visit count reset; otherwise the win screen (state 31) shows.
                if (rosterSwapped) {
                    rosterSwapped = false;
                    if (selection == 9) {
                        playSound(0);
                        ladderVisits = 0;
                        setState((byte) 15);
                        break;
                    }
                    setState((byte) 31);
                    break;
                }
                // Every visit after the third brings a challenger: a random ladder index other
                // than the player's is picked and shown in state 28. A player on index 0 gets no
                // challenger and the ladder opens as on any other visit.
                ladderVisits++;
                // The challenger's index comes from MathUtil.random, drawn again while it equals
                // the player's own index.
                if (ladderVisits > 3) {
                    int playerRank = 0;
                    for (int i = 0; i < Boxer.ladder.length; i++) {
                        if (Boxer.ladder[i] == 0) {
                            playerRank = i;
                            break;
                        }
                    }
                    ladderVisits = 0;
                    if (playerRank != 0) {
                        int rank;
                        while ((rank = MathUtil.random(playerRank)) == playerRank) {}
                        selectedFighter = Boxer.ladder[rank];
                        setState((byte) 28);
                        break;
                    }
                }
                // A normal ladder visit is a career screen without wrap-around; back leads to the
                // main menu, and progress is saved on every such entry.
                isCareer = true;
                firstOption = 0;
                optionCount = Boxer.names.length;
                wrapAround = false;
                previousState = 2;
                saveGame();
                break;
            case 6:
                // The yes/no screen before a ladder bout; back returns to the ladder.
                optionCount = yesNoMenu.length;
                setSoftKeys(3, 5);
                previousState = 5;
                break;
            case 8:
            case 10:
            case 25:
                // Round screens rotate the ring unless a bout result is shown; only select is
                // available.
                refreshRing();
                setSoftKeys(0, 6);
                break;
            case 9:
                setSoftKeys(0, 32);
                break;
            case 11:
                // Entered from the punchbag pause menu, only the right label is set; a fresh drill
                // also gets the left label used to go back to the intro.
                if (previousState == 22) {
                    setSoftKeys(0, 32);
                    break;
                }
                setSoftKeys(3, 6);
                break;
            case 12:
            case 21:
                // The two intro screens before the challenge bout and the punchbag do not wrap,
                // and use labels 34 and 27.
                wrapAround = false;
                setSoftKeys(34, 27);
                break;
            case 13:
                wrapAround = false;
                // Three stat rows to pick from, without wrap-around.
                optionCount = 3;
                setSoftKeys(0, 5);
                break;
            case 15:
                // The champion screen shows the ring from a fixed angle around the default centre.
                angle = 265;
                this.projectionCenter.x = 22528;
                this.projectionCenter.y = 45568;
                updateRingCorners();
                setSoftKeys(0, 6);
                break;
            case 16:
            case 34:
                setSoftKeys(2, 1);
                break;
            case 17:
                setSoftKeys(0, 0);
                break;
            case 18:
                // Ten tip pages, browsed with masks 4 and 8, with no wrap-around and the ring tint
                // starting at 0.
                optionCount = 10;
                setSoftKeys(3, 0);
                wrapAround = false;
                tintLevel = 0;
                break;
            case 19:
                // Nine help pages; slideX starts at screenWidth and slidingOut brings the first
                // page into place.
                optionCount = 9;
                setSoftKeys(3, 0);
                previousState = 3;
                slideX = screenWidth;
                slidingOut = true;
                slidingIn = false;
                tintLevel = 0;
                resetTimer();
                break;
            case 20:
            case 22:
                // Both pause menus: from the fight, the current labels are kept so resume can
                // restore them. A previous count state (23, 24) or punchbag (11) stays as the back
                // target; any other previous screen is replaced by the fight state 9.
                optionCount = settingsMenu.length;
                if (previousState == 9) {
                    savedLeft = leftLabel;
                    savedRight = rightLabel;
                }
                setSoftKeys(0, 5);
                if (previousState != 23 && previousState != 24) {
                    if (previousState == 11) {
                        previousState = 11;
                        break;
                    }
                    previousState = 9;
                }
                break;
            case 23:
                // The count restarts from 1 for each knockdown, and the knockdown count of the
                // boxer who fell carries across rounds until finishBout or the first round resets
                // it.
                countdownTimer = System.currentTimeMillis();
                countdown = 1;
                // The third knockdown fixes the count target at 14, which ends the round; fewer
                // knockdowns get a random target.
                if (playerDown) {
                    this.playerBoxer.knockdowns++;
                    if (this.playerBoxer.knockdowns >= 3) {
                        this.playerBoxer.knockdowns = 3;
                        countTarget = 14;
                    } else {
                        // With fewer than three knockdowns, countTarget is 3 plus
                        // MathUtil.random(5); any result under 10 later lets the boxer rise.
                        countTarget = MathUtil.random(5) + 3;
                    }
                } else {
                    this.opponentBoxer.knockdowns++;
                    if (this.opponentBoxer.knockdowns >= 3) {
                        this.opponentBoxer.knockdowns = 3;
                        countTarget = 14;
                    } else {
                        countTarget = MathUtil.random(5) + 3;
                    }
                }
                // The knockdown goes into the first free slot of knockdownLog; if all six are
                // taken it is not logged.
                for (int i = 0; i < knockdownLog.length; i++) {
                    if (knockdownLog[i] != -1) {
                        continue;
                    }
                    if (playerDown) {
                        knockdownLog[i] = 0;
                    } else {
                        knockdownLog[i] = 1;
                    }
                    break;
                }
                // The two halves of the knockout image start halfWidth apart and close in paint.
                kosShake = halfWidth;
                this.opponentSplat = -1;
                this.playerSplat = -1;
                blinkOn = false;
                setSoftKeys(0, 32);
                break;
            case 24:
                // The boxer counted starts the get-up action 14 from its first frame.
                if (playerDown) {
                    this.playerBoxer.setAction((byte) 14);
                    this.playerBoxer.frame = 0;
                } else {
                    this.opponentBoxer.setAction((byte) 14);
                    this.opponentBoxer.frame = 0;
                }
                setSoftKeys(0, 32);
                break;
            case 26:
            case 31:
                setSoftKeys(0, 6);
                break;
            case 28:
                setSoftKeys(36, 35);
                break;
            case 30:
                // Starts on the stat chosen in state 13.
                wrapAround = false;
                optionCount = 3;
                selection = selectedSlot;
                setSoftKeys(0, 6);
                break;
            case 32:
                setSoftKeys(3, 0);
                // The about screen starts undarkened and returns to the main menu.
                tintLevel = 0;
                previousState = 2;
                break;
            case 33:
                setSoftKeys(0, 30);
                break;
            case 35:
                // Two sound toggles; back returns to the options menu.
                optionCount = confirmMenu.length;
                setSoftKeys(3, 5);
                previousState = 3;
                break;
            default:
                break;
        }
        // Clears the key that caused the change so the new screen does not act on it.
        BaseCanvas.keyState = 0;
    }

    /**
     * Restarts the shared stateTimer; since many screens use it, any call also restarts the
     * current screen's timed step.
     */
    public final void resetTimer() {
        stateTimer = System.currentTimeMillis();
    }

    /**
     * The right soft key (512) or fire (16) counts as select, and either clears keyState so one
     * press acts once. keyState is compared with ==, so a press combined with other bits does not
     * count.
     */
    public final boolean isSelectPressed() {
        if (!isRightSoftPressed() && BaseCanvas.keyState != 16) {
            return false;
        }
        BaseCanvas.keyState = 0;
        return true;
    }

    /**
     * Does not clear keyState, unlike isSelectPressed.
     */
    public final boolean isLeftSoftPressed() {
        if (BaseCanvas.keyState == 256) {
            return true;
        }
        return false;
    }

    public final boolean isRightSoftPressed() {
        if (BaseCanvas.keyState == 512) {
            return true;
        }
        return false;
    }

    /**
     * Moves the selection by the given key masks, runs the highlight animation, sends soft keys to
     * onBack or onSelect, and tracks the unlock key sequence on the main menu.
     */
    public final void handleMenuInput(int upMask, int downMask) {
        if (slidingIn) {
            // The highlight jumps to 78 in one step (0 + 79 is capped at 78) and then shrinks by
            // 24 per frame: 78, 54, 30, 6, 0.
            if (menuSlide < 78) {
                menuSlide += 79;
                if (menuSlide > 78) {
                    menuSlide = 78;
                }
            } else {
                slidingIn = false;
                slidingOut = true;
            }
        }
        if (slidingOut) {
            if (menuSlide > 0) {
                menuSlide -= 24;
                if (menuSlide < 0) {
                    menuSlide = 0;
                }
            } else {
                slidingOut = false;
            }
        }
        // Only in state 13, which passes masks 4 and 8: a press with bit 1 or 2 narrows the mask
        // to the shared bits. A plain bit-1 press gives a mask of 0, and (keyState & 0) == 0
        // holds, so it moves the selection back just as bit 4 would; a plain bit-2 press likewise
        // moves it forward.
        if (state == 13 && (BaseCanvas.keyState & 1) == 1) {
            upMask = BaseCanvas.keyState & upMask;
        }
        if (state == 13 && (BaseCanvas.keyState & 2) == 2) {
            downMask = BaseCanvas.keyState & downMask;
        }
        // The test requires every bit of the mask, so a combined mask only fires when all of its
        // keys are down.
        if ((BaseCanvas.keyState & upMask) == upMask) {
            previousSelection = selection;
            selection--;
            // Below firstOption the selection wraps to the last row or stays at firstOption,
            // depending on wrapAround.
            if (selection < firstOption) {
                if (wrapAround) {
                    selection = optionCount - 1;
                } else {
                    selection = firstOption;
                }
            }
            // The wheel starts one slot (40 degrees) back and eases to 0, so the new portrait
            // rotates into place.
            if (state == 4) {
                menuScroll = 40;
            }
            // The ladder scrolls one 37-px row only if the clamped selection actually moved; other
            // screens restart the highlight animation.
            if (state == 5) {
                if (selection != previousSelection) {
                    menuScroll = 37;
                }
            } else {
                slidingIn = true;
                slidingOut = false;
                menuSlide = 0;
            }
            BaseCanvas.keyState = 0;
        }
        if ((BaseCanvas.keyState & downMask) == downMask) {
            previousSelection = selection;
            selection++;
            if (selection > optionCount - 1) {
                if (wrapAround) {
                    selection = firstOption;
                } else {
                    selection = optionCount - 1;
                }
            }
            if (state == 4) {
                menuScroll = -40;
            }
            if (state == 5) {
                if (selection != previousSelection) {
                    menuScroll = -37;
                }
            } else {
                slidingIn = true;
                slidingOut = false;
                menuSlide = 0;
            }
            BaseCanvas.keyState = 0;
        }
        // A soft key labelled 0 does nothing; the left key is tested first, so only one of back
        // and select runs per frame.
        if (isLeftSoftPressed() && leftLabel != 0) {
            onBack();
        } else if (isSelectPressed() && rightLabel != 0) {
            onSelect();
        }
        if (!cheatUnlocked) {
            // On the main menu each fresh key press is compared with the next expected key; a
            // mismatch restarts the sequence. After all four match, every fighter is unlocked,
            // drawSoftKeys recolours the divider line and saveGame stops saving.
            if (BaseCanvas.lastKey != 0 && state == 2) {
                if (cheatCode[cheatIndex] == BaseCanvas.lastKey) {
                    cheatIndex++;
                    cheatTime = System.currentTimeMillis();
                    if (cheatIndex > cheatCode.length - 1) {
                        cheatIndex = 0;
                        cheatUnlocked = true;
                        for (int i = 0; i < Boxer.locked.length; i++) {
                            Boxer.locked[i] = false;
                        }
                    }
                } else {
                    cheatIndex = 0;
                }
                BaseCanvas.lastKey = 0;
            }
            // A sequence left unfinished for over 3 s starts over.
            if (System.currentTimeMillis() - cheatTime > 3000L && state == 2 && cheatIndex != 0) {
                cheatIndex = 0;
            }
        }
    }

    /**
     * Acts on select for the current screen, usually by the selected row; each case either changes
     * state or toggles a setting.
     */
    public final void onSelect() {
        switch (state) {
            case 2:
                // Rows 0 and 1 open the fighter wheel and the career ladder, stopping the menu
                // music and freeing menu images first; rows 2 to 4 open options, tips and about.
                switch (selection) {
                    case 0:
                        stopSound();
                        setState((byte) 4);
                        releaseMenuImages();
                        break;
                    case 1:
                        stopSound();
                        setState((byte) 5);
                        releaseMenuImages();
                        break;
                    case 2:
                        setState((byte) 3);
                        break;
                    case 3:
                        setState((byte) 18);
                        break;
                    case 4:
                        setState((byte) 32);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                // Row 0 opens the sound settings, 1 and 2 change bout length in place, 3 asks to
                // reset the career, and 4 opens the help pages.
                switch (selection) {
                    case 0:
                        setState((byte) 35);
                        break;
                    case 1:
                        // Cycles 3 to 12 and back: 12 becomes 13, which wraps to 3.
                        rounds++;
                        if (rounds > 12) {
                            rounds = 3;
                        }
                        break;
                    case 2: {
                        int option;
                        // Finds the current length in boutOptions and moves to the next, wrapping
                        // at the end. A stored 45 is not in the list, so the loop ends at 8, the
                        // increment gives 9, which wraps to 0, and the length becomes 20.
                        for (option = 0; option < boutOptions.length && roundSeconds != boutOptions[option]; option++) {}
                        option++;
                        if (option > boutOptions.length - 1) {
                            option = 0;
                        }
                        roundSeconds = boutOptions[option];
                        break;
                    }
                    case 3:
                        setState((byte) 34);
                        break;
                    case 4:
                        setState((byte) 19);
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                // The wheel's selection is the fighter id itself, since the wheel lists ids 1 to
                // 9.
                this.opponentBoxer.boxerId = selection;
                setState((byte) 8);
                releaseMenuImages();
                return;
            case 5:
                // On the ladder the selection is an index, so it is mapped to the fighter id
                // stored there.
                this.opponentBoxer.boxerId = Boxer.ladder[selection];
                setState((byte) 6);
                releaseMenuImages();
                return;
            case 6:
                // Row 0 leads to the training intro, row 1 straight to the round screen.
                switch (selection) {
                    case 0:
                        setState((byte) 21);
                        break;
                    case 1:
                        setState((byte) 8);
                        break;
                    default:
                        break;
                }
                return;
            case 12:
                releaseMenuImages();
                // The challenge bout starts immediately, one round long with a fixed clock.
                isChallenge = true;
                startRound();
                return;
            case 13:
                // The picked stat row is boosted over 15 frames in state 30.
                selectedSlot = (byte) selection;
                flashCountdown = 15;
                setState((byte) 30);
                releaseMenuImages();
                return;
            case 15:
                // Winning the title restores the default roster and stats; the reset reaches the
                // saved game the next time the ladder saves.
                resetRoster();
                stopSound();
                setState((byte) 2);
                break;
            case 16:
                // From the fight pause menu this confirms giving up: a challenge bout still
                // applies its stat result and goes to the training screen, other bouts go to state
                // 25, where finishBout applies the career penalty. From any other screen it saves
                // settings and quits.
                if (previousState == 20) {
                    if (isChallenge) {
                        applyChallengeResult();
                        roundIndex = 0;
                        isChallenge = false;
                        setState((byte) 13);
                        releaseMenuImages();
                        return;
                    }
                    setState((byte) 25);
                    releaseMenuImages();
                    return;
                }
                saveSettings();
                stopSound();
                midlet.quit();
                return;
            case 20:
                switch (selection) {
                    case 0:
                        // Resume: restore the ring angle if the tips were opened from here,
                        // restore the fight's soft keys, and assign state directly. This skips
                        // setState, so previousState, the menu fields and the count setup of state
                        // 23 (which would add a knockdown again) are left untouched.
                        if (angleSaved) {
                            angle = savedAngle;
                            angleSaved = false;
                        }
                        updateRingCorners();
                        setSoftKeys(savedLeft, savedRight);
                        state = previousState;
                        break;
                    case 1:
                        musicOn = (musicOn == 0) ? 1 : 0;
                        break;
                    case 2:
                        sfxOn = (sfxOn == 0) ? 1 : 0;
                        break;
                    case 3:
                        setState((byte) 16);
                        break;
                    case 4:
                        savedAngle = angle;
                        angleSaved = true;
                        setState((byte) 18);
                        break;
                    default:
                        break;
                }
                // Every pause menu action frees the menu images; the fight screens reload theirs
                // on demand.
                releaseMenuImages();
                return;
            case 21:
                releaseMenuImages();
                startPunchbag();
                return;
            case 22:
                // Row 0 resumes the drill; rows 1 and 2 toggle sound; row 3 ends the speed drill
                // at the training intro, or moves from the memory drill to the speed drill intro
                // with the score reset.
                switch (selection) {
                    case 0:
                        setState((byte) 11);
                        break;
                    case 1:
                        musicOn = (musicOn == 0) ? 1 : 0;
                        break;
                    case 2:
                        sfxOn = (sfxOn == 0) ? 1 : 0;
                        break;
                    case 3:
                        if (speedDrill) {
                            setState((byte) 12);
                            break;
                        }
                        sequenceIndex = 0;
                        punchScore = 0;
                        drillPhase = 1;
                        // previousState is the punchbag here, because setState kept 11 when this
                        // menu opened from it.
                        setState(previousState);
                        resetTimer();
                        setSoftKeys(0, 6);
                        break;
                    case 4:
                        setState((byte) 18);
                        break;
                    default:
                        break;
                }
                releaseMenuImages();
                return;
            case 26:
                setState((byte) 5);
                return;
            case 28:
                this.opponentBoxer.boxerId = selectedFighter;
                setState((byte) 6);
                return;
            case 30:
                // Both this path and a refused challenge bout go to the round screen after
                // Boxer.prepareOpponent.
                Boxer.prepareOpponent(this.opponentBoxer.boxerId - 1);
                setState((byte) 8);
                releaseMenuImages();
                return;
            case 31:
                setState((byte) 5);
                return;
            case 33:
                // Returns to the screen that was showing when the app was hidden, then restores
                // that screen's own back target from savedState. The title music restarts only for
                // the menu screens listed here.
                setState(previousState);
                previousState = savedState;
                blinkOn = false;
                if (state != 1 && state != 2 && state != 3 && state != 18 && state != 19 && state != 32
                        && state != 35) {
                    break;
                }
                playSound(0);
                return;
            case 34:
                // Confirming the reset also saves at once.
                resetRoster();
                saveGame();
                setState((byte) 2);
                return;
            case 35:
                switch (selection) {
                    // Each row toggles a setting and then restarts or stops the music to match.
                    case 0:
                        musicOn = (musicOn == 0) ? 1 : 0;
                        if (musicOn == 0) {
                            stopSound();
                            break;
                        }
                        playSound(0);
                        break;
                    case 1:
                        sfxOn = (sfxOn == 0) ? 1 : 0;
                        if (musicOn == 0) {
                            stopSound();
                            break;
                        }
                        playSound(0);
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Handles the left soft key; cases that fall out of the switch go to previousState.
     */
    public final void onBack() {
        switch (state) {
            case 2:
                setState((byte) 16);
                return;
            case 3:
                // Leaving the options menu applies the music setting and saves settings before
                // returning.
                if (musicOn == 0) {
                    stopSound();
                }
                if (musicOn == 1) {
                    playSound(0);
                }
                saveSettings();
                break;
            case 12:
                // Refusing the challenge bout goes straight to the round screen.
                Boxer.prepareOpponent(this.opponentBoxer.boxerId - 1);
                setState((byte) 8);
                return;
            case 21:
                setState((byte) 12);
                return;
            case 28:
                // The second refusal in a row moves the player down one ladder index, swapping
                // with the fighter below, but only from index 2 or higher. With the player at
                // index 4, the fighter at 3 moves up to 4 and the player takes 3.
                declinedChallenges++;
                if (declinedChallenges > 1) {
                    declinedChallenges = 0;
                    int playerRank = 0;
                    for (int i = 0; i < Boxer.ladder.length; i++) {
                        if (Boxer.ladder[i] == 0) {
                            playerRank = i;
                        }
                    }
                    int above = playerRank - 1;
                    if (playerRank > 1) {
                        Boxer.ladder[playerRank] = Boxer.ladder[above];
                        Boxer.ladder[above] = 0;
                    }
                }
                setState((byte) 5);
                return;
            default:
                break;
        }
        setState(previousState);
    }

    /**
     * Copies the three default stats and the default ladder slot for each index of defaultStats.
     */
    public final void resetRoster() {
        for (int i = 0; i < Boxer.defaultStats.length; i++) {
            Boxer.stats[i][0] = Boxer.defaultStats[i][0];
            Boxer.stats[i][1] = Boxer.defaultStats[i][1];
            Boxer.stats[i][2] = Boxer.defaultStats[i][2];
            Boxer.ladder[i] = Boxer.defaultLadder[i];
        }
    }

    /**
     * Sets up the punchbag drills: idle gloves, per-target light arrays, a 50-target random
     * sequence, and a first sequence length taken from the player's ladder place.
     */
    public final void startPunchbag() {
        this.leftGlove = new Point(0, 0);
        this.rightGlove = new Point(0, 0);
        this.leftTarget = -1;
        this.rightTarget = -1;

        punchHitTime = new long[8];
        punchCooldown = new long[8];
        punchState = new byte[8];
        for (int i = 0; i < punchTargets.length; i++) {
            punchHitTime[i] = 0L;
            // Default time a lit target stays on; the speed drill sets longer times for the
            // targets it lights.
            punchCooldown[i] = 400L;
            punchState[i] = 0;
        }

        punchSequence = new int[sequenceLength];
        for (int i = 0; i < sequenceLength; i++) {
            punchSequence[i] = MathUtil.random(punchTargets.length);
        }

        sequenceIndex = 0;

        // The first sequence is as long as the player's ladder index, at least 2, or 9 when the
        // player is not found. A player at index 5 starts with five targets.
        int playerRank = 9;
        for (int i = 0; i < Boxer.ladder.length; i++) {
            if (Boxer.ladder[i] == 0) {
                playerRank = i;
                break;
            }
        }
        if (playerRank < 2) {
            playerRank = 2;
        }

        sequenceTarget = playerRank;
        punchScore = 0;

        resetTimer();

        drillPhase = 0;
        nextPhase = -1;

        setState((byte) 11);
    }

    public final void updatePunchbag() {
        // drillPhase: 0 and 1 are the intro screens of the memory and speed drills, 2 shows the
        // sequence, 3 runs the speed drill, 4 is the player repeating, 5 means the whole sequence
        // is done, 6 a mistake, and 7 the end of the speed drill.
        switch (drillPhase) {
            // Intro of the memory drill: back returns to the training intro, select starts showing
            // the sequence.
            case 0:
                if (isLeftSoftPressed() && leftLabel != 0) {
                    setState((byte) 21);
                }
                if (isSelectPressed()) {
                    drillPhase = 2;
                    speedDrill = false;
                    resetTimer();
                    setSoftKeys(0, 32);
                }
                break;
            case 1:
                // Intro of the speed drill: select starts a 30-second run.
                if (isSelectPressed()) {
                    drillPhase = 3;
                    roundSecondsLeft = 30;
                    speedDrill = true;
                    resetTimer();
                    setSoftKeys(0, 32);
                }
                break;
            case 2:
                // One target is shown per second; registerPunch resets stateTimer. When
                // sequenceTarget targets have been shown, the player repeats them in phase 4.
                if (System.currentTimeMillis() - stateTimer > 1000L) {
                    if (sequenceIndex == sequenceTarget) {
                        sequenceHits = 0;
                        drillPhase = 4;
                    } else {
                        registerPunch(punchSequence[sequenceIndex], true);
                        sequenceIndex++;
                    }
                }
                if (isRightSoftPressed()) {
                    setState((byte) 22);
                }
                break;
            case 3:
                // Once a second a random target lights for 1000 ms plus MathUtil.random(2000).
                if (System.currentTimeMillis() - stateTimer > 1000L) {
                    int target = MathUtil.random(8);
                    registerPunch(target, true);
                    punchCooldown[target] = 1000 + MathUtil.random(2000);
                }
                updateGloves();
                break;
            case 4:
                updateGloves();
                break;
            case 5:
                if (isSelectPressed()) {
                    setState((byte) 12);
                }
                break;
            // After a mistake, once 3 s pass or select is pressed, stat 1 gains sequenceTarget -
            // 2, capped at 15, and the speed drill intro follows. A length of 7 gives +5.
            case 6:
                if (!isSelectPressed() && System.currentTimeMillis() - stateTimer <= 3000L) {
                    break;
                }
                if (sequenceTarget > 15) {
                    adjustStat((byte) 1, 15);
                } else {
                    adjustStat((byte) 1, sequenceTarget - 2);
                }
                sequenceIndex = 0;
                punchScore = 0;
                drillPhase = 1;
                setSoftKeys(0, 6);
                resetTimer();
                break;
            case 7:
                // Only the speed drill reaches the reward.
                if (!isSelectPressed() && System.currentTimeMillis() - stateTimer <= 3000L || !speedDrill) {
                    // The speed drill score is divided by 5 and capped at 15 before being added to
                    // stat 2; 45 points give +9.
                    break;
                }
                if (punchScore != 0) {
                    punchScore /= 5;
                }
                if (punchScore > 15) {
                    punchScore = 15;
                }
                adjustStat((byte) 2, punchScore);
                punchScore = 0;
                setState((byte) 12);
                break;
            default:
                break;
        }

        // Any target whose light time has passed since its last change goes dark.
        for (int i = 0; i < punchState.length; i++) {
            if (System.currentTimeMillis() - punchHitTime[i] > punchCooldown[i]) {
                punchState[i] = 0;
            }
        }

        // One-second clock, paused on the intro screens and the speed drill result. When it runs
        // out during the speed drill, phase 7 shows the result.
        if (System.currentTimeMillis() - blinkTimer > 1000L && drillPhase != 0 && drillPhase != 1
                && drillPhase != 7) {
            if (roundSecondsLeft > 0) {
                roundSecondsLeft--;
                blinkTimer = System.currentTimeMillis();
            } else if (drillPhase == 3) {
                drillPhase = 7;
                resetTimer();
            }
        }

        // lastKey is cleared each frame, so a key press only counts in the frame it arrives.
        BaseCanvas.lastKey = 0;
    }

    /**
     * Changes only the player's stats (row 0) and clamps them to 10 to 100; 95 + 15 gives 100 and
     * 12 - 5 gives 10.
     */
    public final void adjustStat(byte statIndex, int amount) {
        Boxer.stats[0][statIndex] += amount;
        if (Boxer.stats[0][statIndex] > 100) {
            Boxer.stats[0][statIndex] = 100;
        }
        if (Boxer.stats[0][statIndex] < 10) {
            Boxer.stats[0][statIndex] = 10;
        }
    }

    /**
     * Turns number keys into glove punches and moves both gloves one frame along their paths.
     */
    public final void updateGloves() {
        int target = -1;

        // Keys 1, 2, 3, 4, 6, 7, 0 and 9, read through their keyCodes slots, select targets 0 to
        // 7.
        if (BaseCanvas.lastKey == super.keyCodes[0]) {
            target = 0;
        } else if (BaseCanvas.lastKey == super.keyCodes[4]) {
            target = 1;
        } else if (BaseCanvas.lastKey == super.keyCodes[2]) {
            target = 2;
        } else if (BaseCanvas.lastKey == super.keyCodes[6]) {
            target = 3;
        } else if (BaseCanvas.lastKey == super.keyCodes[8]) {
            target = 4;
        } else if (BaseCanvas.lastKey == super.keyCodes[9]) {
            target = 5;
        } else if (BaseCanvas.lastKey == super.keyCodes[7]) {
            target = 6;
        } else if (BaseCanvas.lastKey == super.keyCodes[11]) {
            target = 7;
        }

        if (isRightSoftPressed()) {
            setState((byte) 22);
        }

        // No new punch starts while a phase change is pending. Targets 0, 3, 5 and 6 use the left
        // glove, the rest the right, and a glove ignores keys until its punch is over.
        if (target != -1 && nextPhase == -1) {
            switch (target) {
                case 0:
                case 3:
                case 5:
                case 6:
                    if (this.leftTarget == -1) {
                        this.leftTarget = target;
                        this.leftStage = 0;
                        this.leftStep = 1;
                        int rest = punchTargets[this.leftTarget][4];
                        this.leftGlove.x = gloveRests[rest][2];
                        this.leftGlove.y = gloveRests[rest][3];
                    }
                    break;
                case 1:
                case 2:
                case 4:
                case 7:
                    if (this.rightTarget == -1) {
                        this.rightTarget = target;
                        this.rightStage = 0;
                        this.rightStep = 1;
                        int rest = punchTargets[this.rightTarget][4];
                        this.rightGlove.x = gloveRests[rest][2];
                        this.rightGlove.y = gloveRests[rest][3];
                    }
                    break;
                default:
                    break;
            }
        }

        // Stage 0 moves toward the target and counts the punch on arrival; stage 1 moves back to
        // the rest point and then frees the glove.
        if (this.leftTarget != -1) {
            if (this.leftStage == 0) {
                if (moveGlove(new Point(punchTargets[this.leftTarget][0], punchTargets[this.leftTarget][1]),
                        this.leftGlove, this.leftStep)) {
                    this.leftStage = 1;
                    registerPunch(this.leftTarget, false);
                }
            } else if (this.leftStage == 1) {
                int rest = punchTargets[this.leftTarget][4];
                if (moveGlove(new Point(gloveRests[rest][2], gloveRests[rest][3]), this.leftGlove, this.leftStep)) {
                    this.leftTarget = -1;
                    this.leftGlove.x = gloveRests[rest][2];
                    this.leftGlove.y = gloveRests[rest][3];
                }
            }
            // The step factor grows to 5 over a punch, so the glove speeds up from 3 to 15 px per
            // frame.
            if (this.leftStep < 5) {
                this.leftStep++;
            }
        }

        if (this.rightTarget != -1) {
            if (this.rightStage == 0) {
                if (moveGlove(new Point(punchTargets[this.rightTarget][0], punchTargets[this.rightTarget][1]),
                        this.rightGlove, this.rightStep)) {
                    this.rightStage = 1;
                    registerPunch(this.rightTarget, false);
                }
            } else if (this.rightStage == 1) {
                int rest = punchTargets[this.rightTarget][4];
                if (moveGlove(new Point(gloveRests[rest][2], gloveRests[rest][3]), this.rightGlove,
                        this.rightStep)) {
                    this.rightTarget = -1;
                    this.rightGlove.x = gloveRests[rest][2];
                    this.rightGlove.y = gloveRests[rest][3];
                }
            }
            if (this.rightStep < 5) {
                this.rightStep++;
            }
        }

        // A phase change waits until both gloves are idle and at least a second has passed since
        // blinkTimer.
        if (nextPhase != -1 && this.rightTarget == -1 && this.leftTarget == -1
                && System.currentTimeMillis() - blinkTimer > 1000L) {
            drillPhase = nextPhase;
            nextPhase = -1;
        }
    }

    /**
     * Records a punch on a target for the current drill phase. shown is true when the game lights
     * a target and false when a glove hits one.
     */
    public final void registerPunch(int target, boolean shown) {
        if (drillPhase == 4) {
            // Each hit is compared with the sequence from its start. Finishing the current length
            // adds 5 for the hit and then 5 times the new length; finishing 4 targets gives 5 + 25
            // and replays a 5-target sequence. Reaching 50 ends the drill.
            if (punchSequence[sequenceHits] == target) {
                sequenceHits++;
                punchScore += 5;
                if (sequenceHits == sequenceTarget) {
                    sequenceTarget++;
                    if (sequenceTarget == punchSequence.length) {
                        nextPhase = 5;
                    } else {
                        punchScore += 5 * sequenceTarget;
                        sequenceIndex = 0;
                        nextPhase = 2;
                    }
                }
                punchState[target] = 2;
            } else {
                // A wrong target costs 5 times the current length, with the score floored at 0,
                // and leads to the mistake screen.
                punchScore -= 5 * sequenceTarget;
                if (punchScore < 0) {
                    punchScore = 0;
                }
                nextPhase = 6;
                punchState[target] = 3;
            }
            punchHitTime[target] = System.currentTimeMillis();
            resetTimer();
        }
        // While the sequence is shown, each target lights and the next one waits a second from
        // here.
        if (drillPhase == 2) {
            punchState[target] = 1;
            punchHitTime[target] = System.currentTimeMillis();
            resetTimer();
        }
        if (drillPhase == 3) {
            // In the speed drill the game's own lighting only restarts the one-second timer.
            if (shown) {
                punchState[target] = 1;
                punchHitTime[target] = System.currentTimeMillis();
                resetTimer();
                return;
            }
            // Hitting a lit target scores 5; hitting a dark one costs 5 (floored at 0); hitting a
            // target already marked as hit or wrong does nothing.
            if (punchState[target] == 1) {
                punchState[target] = 2;
                punchHitTime[target] = System.currentTimeMillis();
                punchScore += 5;
                return;
            }
            if (punchState[target] == 0) {
                punchScore -= 5;
                if (punchScore < 0) {
                    punchScore = 0;
                }
                punchState[target] = 3;
                punchHitTime[target] = System.currentTimeMillis();
            }
        }
    }

    /**
     * Moves the glove 3 × speed pixels toward target along the direction from angleTo and reports
     * arrival when both axes are within 10 px.
     */
    public final boolean moveGlove(Point target, Point glove, int speed) {
        int direction = MathUtil.angleTo(glove.x - target.x, glove.y - target.y);
        Point step = MathUtil.fromPolar(direction, 3 * speed).toInt();
        glove.x -= step.x;
        glove.y -= step.y;
        int dx = MathUtil.abs(glove.x - target.x);
        int dy = MathUtil.abs(glove.y - target.y);
        if (dx <= 10 && dy <= 10) {
            return true;
        }
        return false;
    }

    public final void drawPunchbag(Graphics graphics) {
        drawBackground(graphics, 0);

        graphics.setClip(-16, 0, screenWidth + 32, screenHeight);

        // Menu images are freed before the bag image is first loaded, to make room for it.
        if (punchbagImage == null) {
            releaseMenuImages();
            punchbagImage = ResourceLoader.loadImage("punchbag.png");
        }
        if (punchbagLitImage == null) {
            punchbagLitImage = ResourceLoader.loadImage("punchbag_lit.png");
        }
        if (punchbagImage != null) {
            graphics.drawImage(punchbagImage, -16, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Each non-dark target is clipped to its area and drawn from the lit sheet, whose rows are
        // 35 px apart and chosen by light state minus 1. Without that sheet a filled ellipse in a
        // colour for the state is drawn instead.
        for (int i = 0; i < punchTargets.length; i++) {
            if (punchState[i] != 0) {
                graphics.setClip(punchTargets[i][0], punchTargets[i][1], punchTargets[i][2], 35);
                int row = punchState[i] - 1;
                if (punchbagLitImage != null) {
                    graphics.drawImage(punchbagLitImage, punchTargets[i][0] - punchTargets[i][3],
                            punchTargets[i][1] - row * 35, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (row) {
                        case 0:
                            graphics.setColor(16237824);
                            break;
                        case 1:
                            graphics.setColor(8713984);
                            break;
                        case 2:
                            graphics.setColor(5112082);
                            break;
                        default:
                            break;
                    }
                    graphics.fillArc(punchTargets[i][0], punchTargets[i][1], punchTargets[i][2], 35, 0, 360);
                }
            }
        }

        switch (drillPhase) {
            case 0:
                // String 52 takes a number, 1 or 2 here, as the title of each drill intro.
                this.largeFont.drawCentered(graphics, halfWidth, 10, ResourceLoader.replaceParam(strings[52], "1"));
                this.smallFont.drawWrapped(graphics, halfWidth, 10 + this.largeFont.height + this.largeFont.height / 2,
                        strings[50], screenWidth + 30, true);
                break;
            case 1:
                this.largeFont.drawCentered(graphics, halfWidth, 10, ResourceLoader.replaceParam(strings[52], "2"));
                this.smallFont.drawWrapped(graphics, halfWidth, 10 + this.largeFont.height + this.largeFont.height / 2,
                        strings[51], screenWidth + 30, true);
                break;
            case 3:
            case 4:
                // The left glove is drawn 60 px left of its point (40 px for target 6); each frame
                // is cut from the sheet by its gloveRests x and width.
                if (glovesImage == null) {
                    glovesImage = ResourceLoader.loadImage("punchbag_gloves.png");
                }
                if (glovesImage != null) {
                    if (this.leftTarget != -1) {
                        int rest = punchTargets[this.leftTarget][4];
                        int offset = -60;
                        if (this.leftTarget == 6) {
                            offset = -40;
                        }
                        graphics.setClip(this.leftGlove.x + offset, this.leftGlove.y, gloveRests[rest][1], 81);
                        graphics.drawImage(glovesImage, this.leftGlove.x + offset - gloveRests[rest][0],
                                this.leftGlove.y, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.rightTarget != -1) {
                        int rest = punchTargets[this.rightTarget][4];
                        graphics.setClip(this.rightGlove.x, this.rightGlove.y, gloveRests[rest][1], 81);
                        graphics.drawImage(glovesImage, this.rightGlove.x - gloveRests[rest][0],
                                this.rightGlove.y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The speed drill shows its label and remaining seconds right-aligned at the top.
                if (drillPhase == 3) {
                    this.smallFont.draw(graphics, screenWidth - this.smallFont.stringWidth(strings[56]), 1,
                            strings[56]);
                    this.largeFont.draw(graphics, screenWidth - this.largeFont.stringWidth(roundSecondsLeft + ""),
                            this.smallFont.height + 2, "" + roundSecondsLeft);
                }
                break;
            case 5:
                this.largeFont.drawCentered(graphics, halfWidth, halfHeight - this.largeFont.height, strings[53]);
                break;
            case 6:
                this.largeFont.drawCentered(graphics, halfWidth, halfHeight - this.largeFont.height, strings[54]);
                break;
            case 7:
                this.largeFont.drawCentered(graphics, halfWidth, halfHeight - this.largeFont.height, strings[55]);
                break;
            default:
                break;
        }

        drawSoftKeys(graphics);
    }

    public final void paint(Graphics graphics) {
        // All drawing is shifted 16 px right, so x -16 is the left edge and full-width fills span
        // screenWidth + 32.
        graphics.translate(16, 0);

        // Draws the screen for the current state, then the banner overlay if it is on.
        switch (state) {
            case 0:
                // The splash background colour follows the frame shown.
                drawBackground(graphics, bgColors[frameIndex]);
                if (splashFrames != null && splashFrames[frameIndex] != null) {
                    graphics.drawImage(splashFrames[frameIndex], halfWidth, halfHeight,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 1: {
                // The lower title frame rises by the remaining slideY while the upper one comes
                // down from slideX pixels above its final place.
                int top = screenHeight - titleFrames[1].getHeight() - 10;
                if (splashFrames != null && splashFrames[2] != null) {
                    graphics.drawImage(splashFrames[2], -16, 0, Graphics.TOP | Graphics.LEFT);
                }
                if (titleFrames != null) {
                    if (titleFrames[1] != null) {
                        graphics.drawImage(titleFrames[1], screenWidth / 2 - titleFrames[1].getWidth() / 2,
                                top + slideY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (titleFrames[0] != null) {
                        graphics.drawImage(titleFrames[0], screenWidth / 2 - titleFrames[0].getWidth() / 2 + 3,
                                top + titleOffsets[1] - slideX, Graphics.TOP | Graphics.LEFT);
                    }
                }
                drawSoftKeys(graphics);
                break;
            }
            case 2:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                drawTitleFrames(graphics);
                drawMenu(graphics, mainMenu, 92);
                break;
            case 3:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                drawTitleFrames(graphics);
                drawMenu(graphics, optionsMenu, 92);
                break;
            case 4: {
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        releaseMenuImages();
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setColor(16777215);
                // Portraits are laid out on a wheel around the screen centre
                for (int i = 1; i < 10; i++) {
                    // The shift binds after the additions, so the whole angle sum is shifted by 8
                    // before fromPolar. The selected fighter always sits at 90 degrees: with i
                    // equal to selection, (i - 1) × -40 and -(selection - 1) × -40 cancel, leaving
                    // 90 plus menuScroll. Portraits are 40 degrees apart on a 70-px circle.
                    Point wheel = MathUtil.fromPolar((i - 1) * -40 + 90 - (selection - 1) * -40 + menuScroll << 8, 70);
                    // The centre is added in the same fixed-point form before toInt converts to
                    // pixels.
                    wheel.x += halfWidth << 8;
                    wheel.y += halfHeight - 10 << 8;
                    Point screen = wheel.toInt();
                    int px = screen.x - 16;
                    int py = screen.y - 16;
                    graphics.setClip(px, py, 32, 32);
                    if (portraitsImage == null) {
                        portraitsImage = ResourceLoader.loadImage("portraits.png");
                    }
                    if (portraitsImage != null) {
                        // A locked fighter under the selection also shows string 59 while blinkOn
                        // is set.
                        if (Boxer.locked[i]) {
                            graphics.drawImage(portraitsImage, px - i * 32, py, Graphics.TOP | Graphics.LEFT);
                            if (i == selection && blinkOn) {
                                this.smallFont.draw(graphics, px + 16 - this.smallFont.stringWidth(strings[59]) / 2,
                                        py + 32 - this.smallFont.height, strings[59]);
                            }
                        } else {
                            graphics.drawImage(portraitsImage, px - i * 32, py, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                drawBoxerStats(graphics, 52, 65, selection, true, true, -1);
                this.largeFont.drawCentered(graphics, halfWidth, screenHeight - 10 - this.largeFont.height - 1,
                        Boxer.names[selection]);
                drawSoftKeys(graphics);
                break;
            }
            case 5: {
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        releaseMenuImages();
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                int px = screenWidth - 32 - 10;
                // Row i is drawn at screenHeight - 80 + (selection - i) × 37 + menuScroll, so the
                // selected row rests at a fixed height once the scroll ends, under the highlight
                // square.
                int baseY = screenHeight - 64 - 16 + (selection * 37 + menuScroll);
                graphics.setColor(16768514);
                graphics.fillRect(px - 2, baseY - 2 - (selection * 37 + menuScroll), 36, 36);
                // playerSlot is the player's rank number (10 minus the index), and nextSlot is the
                // rank directly above it.
                int playerSlot = 0;
                for (int i = 0; i < Boxer.ladder.length; i++) {
                    if (Boxer.ladder[i] == 0) {
                        playerSlot = 10 - i;
                        break;
                    }
                }
                int nextSlot = playerSlot - 1;
                if (portraitsImage == null) {
                    System.gc();
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    for (int i = 0; i < 10; i++) {
                        int id = Boxer.ladder[i];
                        graphics.setClip(px, baseY - i * 37, 32, 32);
                        // Locked fighters are drawn from the portrait row 32 px higher, except the
                        // one directly above the player.
                        if (Boxer.locked[id] && nextSlot != 10 - i) {
                            graphics.drawImage(portraitsImage, px - id * 32, baseY - i * 37 - 32,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(portraitsImage, px - id * 32, baseY - i * 37,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                if (blinkOn && Boxer.locked[Boxer.ladder[selection]] && nextSlot != 10 - selection) {
                    this.smallFont.draw(graphics, px + 16 - this.smallFont.stringWidth(strings[59]) / 2,
                            baseY - selection * 37 + 32 - this.smallFont.height, strings[59]);
                }
                drawBoxerStats(graphics, 32, 120, Boxer.ladder[selection], true, true, -1);
                this.largeFont.draw(graphics, 47, 120 - this.largeFont.height, Boxer.names[Boxer.ladder[selection]]);
                // String 60 takes the rank number, 10 minus the index.
                this.largeFont.draw(graphics, 47, 180, ResourceLoader.replaceParam(strings[60], "" + (10 - selection)));
                drawSoftKeys(graphics);
                break;
            }
            case 6: {
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (portraitsImage == null) {
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    graphics.setClip(20, 10, 32, 32);
                    graphics.drawImage(portraitsImage, 20, 10, Graphics.TOP | Graphics.LEFT);
                    // The player's portrait (frame 0) goes left, the opponent's right, with both
                    // names and string 37 between them.
                    this.largeFont.drawCentered(graphics, halfWidth, 10, Boxer.names[0]);
                    this.largeFont.drawCentered(graphics, halfWidth, 10 + this.largeFont.height, strings[37]);
                    this.largeFont.drawCentered(graphics, halfWidth, 10 + this.largeFont.height * 2,
                            Boxer.names[this.opponentBoxer.boxerId]);
                    int opponentX = screenWidth - 20 - 32;
                    graphics.setClip(opponentX, 10, 32, 32);
                    graphics.drawImage(portraitsImage, opponentX - this.opponentBoxer.boxerId * 32, 10,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (trainingIcons == null) {
                    trainingIcons = ResourceLoader.loadImage("icons_training.png");
                }
                if (trainingIcons != null) {
                    // Two choice icons with the yes/no strings below; the selected one gets a
                    // frame while blinking.
                    if (selection == 0 && blinkOn) {
                        graphics.setClip(30, 135, 36, 48);
                        graphics.drawImage(trainingIcons, 30, 135, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(16777215);
                        graphics.drawRect(30, 135, 35, 47);
                    } else {
                        graphics.setClip(30, 135, 36, 48);
                        graphics.drawImage(trainingIcons, 30, 135, Graphics.TOP | Graphics.LEFT);
                    }
                    if (selection == 1 && blinkOn) {
                        graphics.setClip(screenWidth - 30 - 36, 135, 36, 48);
                        graphics.drawImage(trainingIcons, screenWidth - 30 - 36 - 36, 135,
                                Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(16777215);
                        graphics.drawRect(screenWidth - 30 - 36, 135, 35, 47);
                    } else {
                        graphics.setClip(screenWidth - 30 - 36, 135, 36, 48);
                        graphics.drawImage(trainingIcons, screenWidth - 30 - 36 - 36, 135,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.smallFont.draw(graphics, 48 - this.smallFont.stringWidth(strings[27]) / 2, 185, strings[27]);
                this.smallFont.draw(graphics, screenWidth - 30 - 36 + 18 - this.smallFont.stringWidth(strings[28]) / 2,
                        185, strings[28]);
                // Both stat blocks hang off halfWidth, the player's drawn leftward and the
                // opponent's rightward.
                drawBoxerStats(graphics, halfWidth, 70, 0, false, true, -1);
                drawBoxerStats(graphics, halfWidth, 70, this.opponentBoxer.boxerId, true, false, -1);
                drawSoftKeys(graphics);
                break;
            }
            case 8:
            case 10:
            case 25:
                drawBackground(graphics, 0);
                drawFightHud(graphics);
                drawSoftKeys(graphics);
                break;
            case 9:
                drawBackground(graphics, 0);
                drawFightScene(graphics);
                drawSoftKeys(graphics);
                break;
            case 11:
                drawPunchbag(graphics);
                break;
            case 12:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                this.largeFont.drawCentered(graphics, halfWidth, 20, strings[38]);
                // The shared smallFont is narrowed for this text and reset right after, since
                // other screens expect spacing 0.
                this.smallFont.spacing = -1;
                this.smallFont.drawWrapped(graphics, halfWidth, 20 + this.largeFont.height + 5, strings[47],
                        screenWidth + 50, true);
                this.smallFont.spacing = 0;
                drawSoftKeys(graphics);
                break;
            case 13:
            case 30: {
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        releaseMenuImages();
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                int[] iconLabels = {43, 41, 42};
                if (trainingIcons == null) {
                    trainingIcons = ResourceLoader.loadImage("icons_training.png");
                }
                if (trainingIcons != null) {
                    for (int i = 0; i < 3; i++) {
                        graphics.setClip(14 + i * 56, 130, 36, 48);
                        if (selection == i && blinkOn) {
                            // Three icons 56 px apart, each cut from the sheet at (i + 2) × 36,
                            // with labels from strings 43, 41 and 42.
                            graphics.drawImage(trainingIcons, 14 + i * 56 - (i + 2) * 36, 130,
                                    Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(16777215);
                            graphics.drawRect(14 + i * 56, 130, 35, 47);
                        } else {
                            graphics.drawImage(trainingIcons, 14 + i * 56 - (i + 2) * 36, 130,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        this.smallFont.spacing = -1;
                        this.smallFont.draw(graphics,
                                14 + i * 56 + 18 - this.smallFont.stringWidth(strings[iconLabels[i]]) / 2, 180,
                                strings[iconLabels[i]]);
                        this.smallFont.spacing = 0;
                    }
                }
                // While blinking, the stat row under the selection is drawn in highlight colours.
                if (blinkOn) {
                    drawBoxerStats(graphics, halfWidth, 10, 0, true, true, selection);
                } else {
                    drawBoxerStats(graphics, halfWidth, 10, 0, true, true, -1);
                }
                graphics.setClip(20, 14, 32, 32);
                if (portraitsImage == null) {
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    graphics.drawImage(portraitsImage, 20, 14, Graphics.TOP | Graphics.LEFT);
                }
                this.largeFont.draw(graphics, 36 - this.largeFont.stringWidth(Boxer.names[0]) / 2, 48, Boxer.names[0]);
                if (state == 13) {
                    this.largeFont.drawWrapped(graphics, halfWidth, 80, strings[49], screenWidth + 20, true);
                }
                drawSoftKeys(graphics);
                break;
            }
            case 15:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                if (beltImage == null) {
                    beltImage = ResourceLoader.loadImage("winner_belt.png");
                }
                if (beltImage != null) {
                    graphics.drawImage(beltImage, (screenWidth - beltImage.getWidth()) / 2, 5,
                            Graphics.TOP | Graphics.LEFT);
                }
                this.smallFont.drawWrapped(graphics, halfWidth, 5 + beltImage.getHeight() + this.smallFont.height,
                        strings[69], screenWidth + 40, true);
                drawSoftKeys(graphics);
                break;
            case 16:
            case 34:
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The confirmation text depends on where it came from: the fight pause menu, the
                // career reset or the main menu.
                if (previousState == 20) {
                    this.largeFont.drawCentered(graphics, halfWidth, 100, strings[29]);
                } else if (state == 34) {
                    this.largeFont.drawCentered(graphics, halfWidth, 100, strings[18]);
                } else {
                    this.largeFont.drawCentered(graphics, halfWidth, 100, strings[33]);
                }
                this.largeFont.drawCentered(graphics, halfWidth, 100 + this.largeFont.height, strings[7]);
                drawSoftKeys(graphics);
                break;
            case 17:
                if (splashFrames != null && splashFrames[2] != null) {
                    graphics.drawImage(splashFrames[2], -16, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 18: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                drawTitleFrames(graphics);
                String str = "";
                // The page label from string 109 gets arrows only on sides where more pages exist.
                if (selection != 0) {
                    str = str + "< ";
                }
                String label = str + ResourceLoader.replaceParams(strings[109], selection + 1, optionCount);
                if (selection != optionCount - 1) {
                    label = label + " >";
                }
                this.largeFont.drawCentered(graphics, halfWidth, 90, strings[23]);
                int y = 90 + (this.largeFont.height + 5);
                this.smallFont.drawCentered(graphics, halfWidth, y, label);
                int textY = y + (this.smallFont.height + 5);
                this.smallFont.drawWrapped(graphics, halfWidth, textY, strings[110 + selection], screenWidth + 20, true);
                drawSoftKeys(graphics);
                break;
            }
            case 19: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                // Each help page holds four strings starting at 72 + 4 × page. The first two move
                // with -slideX and the last two with +slideX, and each starts below the bottom
                // returned for the one before.
                int page = selection * 4;
                drawTitleFrames(graphics);
                this.largeFont.drawCentered(graphics, halfWidth, 85, strings[24]);
                int y = 85 + (this.largeFont.height + 10);
                int bottom1 = this.largeFont.drawWrapped(graphics, halfWidth - slideX, y, strings[72 + page],
                        screenWidth, true);
                int bottom2 = this.smallFont.drawWrapped(graphics, halfWidth - slideX, bottom1 + 5,
                        strings[72 + page + 1], screenWidth, true);
                int bottom3 = this.smallFont.drawWrapped(graphics, halfWidth + slideX, bottom2 + 5,
                        strings[72 + page + 2], screenWidth, true);
                this.smallFont.drawWrapped(graphics, halfWidth + slideX, bottom3 + 5, strings[72 + page + 3],
                        screenWidth, true);
                drawSoftKeys(graphics);
                break;
            }
            case 20:
                if (backgrounds != null) {
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                }
                drawMenu(graphics, settingsMenu, 95);
                break;
            case 21:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                this.largeFont.drawCentered(graphics, halfWidth, 20, strings[39]);
                this.smallFont.spacing = -1;
                this.smallFont.drawWrapped(graphics, halfWidth, 20 + this.largeFont.height + 5, strings[48],
                        screenWidth + 50, true);
                this.smallFont.spacing = 0;
                drawSoftKeys(graphics);
                break;
            case 22:
                if (backgrounds != null) {
                    if (backgrounds[0] == null) {
                        backgrounds[0] = ResourceLoader.loadImage("s2.png");
                    }
                    if (backgrounds[0] != null) {
                        graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                drawMenu(graphics, pauseMenu, 95);
                drawSoftKeys(graphics);
                break;
            case 23:
            case 24:
                drawBackground(graphics, 0);
                drawFightScene(graphics);
                // Once the count passes 10, the knockout image is drawn as two 32-px halves that
                // close by halfWidth / 5 per frame. With halfWidth 88: 88, 71, 54, 37, 20, 3, -14,
                // then 0.
                if (countdown > 10) {
                    if (kosImage != null) {
                        int kx = halfWidth - 16;
                        int ky = halfHeight - 16;
                        graphics.setClip(kx - 16 - kosShake, ky, 32, 32);
                        graphics.drawImage(kosImage, kx - 16 - kosShake, ky, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(kx + 16 + kosShake, ky, 32, 32);
                        graphics.drawImage(kosImage, kx + 16 - 32 + kosShake, ky, Graphics.TOP | Graphics.LEFT);
                        if (kosShake > 0) {
                            kosShake -= halfWidth / 5;
                        } else {
                            kosShake = 0;
                        }
                    }
                } else {
                    this.largeFont.drawCentered(graphics, halfWidth, halfHeight, "" + countdown);
                }
                drawSoftKeys(graphics);
                break;
            case 26: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                int px = halfWidth - 16;
                graphics.setClip(px, 30, 32, 32);
                if (portraitsImage == null) {
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    graphics.drawImage(portraitsImage, px - this.opponentBoxer.boxerId * 32, 30,
                            Graphics.TOP | Graphics.LEFT);
                }
                this.largeFont.drawCentered(graphics, halfWidth, 30 - this.largeFont.height - 2, strings[53]);
                this.largeFont.drawCentered(graphics, halfWidth, 64, strings[61]);
                this.smallFont.drawWrapped(graphics, halfWidth, 64 + this.largeFont.height + 2,
                        ResourceLoader.replaceParam(strings[62], Boxer.names[this.opponentBoxer.boxerId]),
                        screenWidth, true);
                drawSoftKeys(graphics);
                break;
            }
            case 28: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                int px = halfWidth - 16;
                graphics.setClip(px, 25, 32, 32);
                if (portraitsImage == null) {
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    graphics.drawImage(portraitsImage, px - selectedFighter * 32, 25, Graphics.TOP | Graphics.LEFT);
                }
                this.largeFont.drawCentered(graphics, halfWidth, 25 - this.largeFont.height - 2, strings[63]);
                this.largeFont.drawCentered(graphics, halfWidth, 59, Boxer.names[selectedFighter]);
                this.smallFont.drawWrapped(graphics, halfWidth, 59 + this.largeFont.height + 2,
                        ResourceLoader.replaceParam(strings[64], Boxer.names[selectedFighter]), screenWidth + 30, true);
                drawSoftKeys(graphics);
                break;
            }
            case 31: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                int px = halfWidth - 16;
                graphics.setClip(px, 30, 32, 32);
                if (portraitsImage == null) {
                    portraitsImage = ResourceLoader.loadImage("portraits.png");
                }
                if (portraitsImage != null) {
                    // Frame 0 of the portrait sheet is the player.
                    graphics.drawImage(portraitsImage, px, 30, Graphics.TOP | Graphics.LEFT);
                }
                this.largeFont.drawCentered(graphics, halfWidth, 30 - this.largeFont.height - 2, strings[68]);
                this.largeFont.drawCentered(graphics, halfWidth, 64, strings[53]);
                this.smallFont.drawWrapped(graphics, halfWidth, 64 + this.largeFont.height + 2, strings[70],
                        screenWidth, true);
                drawSoftKeys(graphics);
                break;
            }
            case 32: {
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                drawTitleFrames(graphics);
                int bottom = this.smallFont.drawWrapped(graphics, halfWidth, 78, strings[108], screenWidth + 50, true);
                this.smallFont.drawWrapped(graphics, halfWidth, bottom + 2, strings[120], screenWidth, true);
                drawSoftKeys(graphics);
                break;
            }
            case 33:
                if (backgrounds != null && backgrounds[0] == null) {
                    backgrounds[0] = ResourceLoader.loadImage("s2.png");
                }
                if (backgrounds != null && backgrounds[0] != null) {
                    graphics.drawImage(backgrounds[0], -16, 0, Graphics.TOP | Graphics.LEFT);
                }
                if (blinkOn) {
                    graphics.setColor(16777215);
                    // The pause text uses the platform default font rather than the bitmap fonts.
                    Font font = Font.getDefaultFont();
                    graphics.drawString(strings[31], halfWidth - font.stringWidth(strings[31]) / 2, halfHeight,
                            Graphics.TOP | Graphics.LEFT);
                }
                drawSoftKeys(graphics);
                break;
            case 35:
                drawBackground(graphics, 0);
                drawRing(graphics);
                drawRopes(graphics, true);
                drawRopes(graphics, false);
                graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
                drawTitleFrames(graphics);
                drawMenu(graphics, confirmMenu, 92);
                break;
            default:
                break;
        }

        if (showBanner) {
            graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
            graphics.setColor(0);
            // The banner box is sized to string 57 with a few pixels of padding.
            int halfText = this.smallFont.stringWidth(strings[57]) / 2;
            graphics.fillRect(halfWidth - halfText - 2, halfHeight + 8 - 1, halfText * 2 + 6, this.smallFont.height + 2);
            this.smallFont.draw(graphics, halfWidth - halfText, halfHeight + 8, strings[57]);
        }

        // Retry a sound that failed to start earlier
        if (soundError) {
            // playSound clears soundError once a start succeeds; until then the track is tried
            // again on every paint.
            playSound(errorTrack);
        }

        // Lets run request the next repaint.
        needsRepaint = false;
        System.gc();
    }

    /**
     * Draws the lower title frame at y 18 and the upper one offset by titleOffsets[1], reloading
     * either if it was freed.
     */
    public final void drawTitleFrames(Graphics graphics) {
        if (titleFrames != null) {
            if (titleFrames[1] == null) {
                titleFrames[1] = ResourceLoader.loadImage("t1.png");
            }
            if (titleFrames[1] != null) {
                graphics.drawImage(titleFrames[1], screenWidth / 2 - titleFrames[1].getWidth() / 2, 18,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (titleFrames[0] == null) {
                titleFrames[0] = ResourceLoader.loadImage("t0.png");
            }
            if (titleFrames[0] != null) {
                graphics.drawImage(titleFrames[0], screenWidth / 2 - titleFrames[0].getWidth() / 2 + 3,
                        18 + titleOffsets[1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws three stat rows 18 px apart: label, optional icon and a 60-px bar scaled from 0 to
     * 100. alignRight draws to the right of x, otherwise the row is mirrored to its left;
     * highlightRow picks the row drawn in highlight colours.
     */
    public final void drawBoxerStats(Graphics graphics, int x, int top, int boxer, boolean alignRight,
            boolean showIcons, int highlightRow) {
        // Width and sheet offset of each row's icon in the stat icon sheet.
        int[][] iconSizes = {{15, 0}, {16, 15}, {14, 31}};
        int[] labels = {44, 45, 46};

        for (int row = 0; row < 3; row++) {
            int y = top + row * 18;
            if (alignRight) {
                this.smallFont.draw(graphics, x + 15, y + 4, strings[labels[row]]);
            } else {
                this.smallFont.draw(graphics, x - 15 - this.smallFont.stringWidth(strings[labels[row]]), y + 4,
                        strings[labels[row]]);
            }
            int barY = y + this.smallFont.height;
            if (showIcons) {
                if (statIcons == null) {
                    statIcons = ResourceLoader.loadImage("icons_stats.png");
                }
                if (statIcons != null) {
                    graphics.setClip(x - iconSizes[row][0] / 2, barY, iconSizes[row][0], 16);
                    graphics.drawImage(statIcons, x - iconSizes[row][0] / 2 - iconSizes[row][1], barY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            int frameColor;
            int fillColor;
            if (highlightRow == row) {
                frameColor = 16777215;
                fillColor = 16776960;
            } else {
                frameColor = 16623109;
                fillColor = 14100480;
            }
            graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
            if (alignRight) {
                graphics.setColor(frameColor);
                graphics.drawRect(x + 15, barY + 4, 60, 8);
                graphics.setColor(fillColor);
                // The fill is stat × 60 / 100 minus 2 px; a stat of 50 gives 28 px inside the
                // 60-px frame.
                graphics.fillRect(x + 1 + 15, barY + 1 + 4, Boxer.stats[boxer][row] * 60 / 100 - 2, 6);
            } else {
                graphics.setColor(frameColor);
                graphics.drawRect(x - 15 - 60, barY + 4, 60, 8);
                graphics.setColor(fillColor);
                int width = Boxer.stats[boxer][row] * 60 / 100;
                graphics.fillRect(x + 1 - 15 - (width - 2), barY + 1 + 4, width - 2 - 1, 6);
            }
        }
    }

    /**
     * Draws a menu list 20 px per row from top, with the highlight behind the selected row. Some
     * rows get a value suffix: a number for the bout settings, or string 9 or 8 for a setting of 1
     * or 0.
     */
    public final void drawMenu(Graphics graphics, int[] items, int top) {
        int barX = screenWidth / 2 - 78;
        int barY = top - 1 + selection * 20;

        // Without the bar image, a plain box sized to the selected row's text plus suffix stands
        // in for the highlight.
        if (barImage != null) {
            graphics.setClip(barX, barY, 156, 18);
            graphics.drawImage(barImage, barX, barY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
            graphics.setColor(0);
            int width = this.largeFont.stringWidth(strings[items[selection]]);
            int suffix = 0;
            byte value = 0;
            if (state == 35 && selection == 0) {
                suffix = (musicOn == 1) ? 9 : 8;
            } else if (state == 35 && selection == 1) {
                suffix = (sfxOn == 1) ? 9 : 8;
            } else if (state == 3 && selection == 1) {
                suffix = -1;
                value = rounds;
            } else if (state == 3 && selection == 2) {
                suffix = -1;
                value = roundSeconds;
            } else if ((state == 20 || state == 22) && selection == 1) {
                suffix = (musicOn == 1) ? 9 : 8;
            } else if ((state == 20 || state == 22) && selection == 2) {
                suffix = (sfxOn == 1) ? 9 : 8;
            }
            if (suffix == -1) {
                if (value != 0) {
                    width += this.largeFont.stringWidth(" " + value);
                }
            } else if (suffix != 0) {
                width += this.largeFont.stringWidth(" " + strings[suffix]);
            }
            graphics.fillRect(halfWidth - width / 2 - 2, barY, width + 4, 18);
        }

        for (int item = 0; item < items.length; item++) {
            int suffix = 0;
            byte value = 0;
            if (state == 35 && item == 0) {
                suffix = (musicOn == 1) ? 9 : 8;
            } else if (state == 35 && item == 1) {
                suffix = (sfxOn == 1) ? 9 : 8;
            } else if (state == 3 && item == 1) {
                suffix = -1;
                value = rounds;
            } else if (state == 3 && item == 2) {
                suffix = -1;
                value = roundSeconds;
            } else if ((state == 20 || state == 22) && item == 1) {
                suffix = (musicOn == 1) ? 9 : 8;
            } else if ((state == 20 || state == 22) && item == 2) {
                suffix = (sfxOn == 1) ? 9 : 8;
            }
            if (suffix == -1) {
                String str = strings[items[item]] + " " + value;
                this.largeFont.drawCentered(graphics, halfWidth, top + item * 20, str);
            } else if (suffix == 0) {
                this.largeFont.drawCentered(graphics, halfWidth, top + item * 20, strings[items[item]]);
            } else {
                String str = strings[items[item]] + " " + strings[suffix];
                this.largeFont.drawCentered(graphics, halfWidth, top + item * 20, str);
            }
        }

        drawSoftKeys(graphics);
    }

    /**
     * Labels are string indices; 0 disables the key's action.
     */
    public final void setSoftKeys(int left, int right) {
        leftLabel = left;
        rightLabel = right;
    }

    /**
     * Draws the soft-key bar along the bottom across the whole translated width, with the left
     * label at x -15 and the right label aligned to the right edge.
     */
    public final void drawSoftKeys(Graphics graphics) {
        graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
        graphics.setColor(0);
        int barHeight = this.smallFont.height + 4;
        int y = screenHeight - barHeight;
        graphics.fillRect(-16, y - 1, screenWidth + 32, barHeight + 1);
        graphics.setColor(16777215);
        // The divider line changes colour on the main menu once the unlock sequence has been
        // entered.
        if (state == 2 && cheatUnlocked) {
            graphics.setColor(16711680);
        }
        graphics.drawLine(-16, y - 1, screenWidth + 32, y - 1);
        y += 2;
        this.smallFont.spacing = -1;
        this.smallFont.draw(graphics, -15, y, strings[leftLabel]);
        this.smallFont.draw(graphics, screenWidth + 16 - this.smallFont.stringWidth(strings[rightLabel]) - 1, y,
                strings[rightLabel]);
        this.smallFont.spacing = 0;
    }

    public final void drawBackground(Graphics graphics, int color) {
        graphics.setClip(-16, 0, screenWidth + 32, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(-16, 0, screenWidth + 32, screenHeight);
    }

    /**
     * Corners stay frozen while a bout result is shown; endRound sets resultMessage back to 0 for
     * a round that is not the last.
     */
    public final void refreshRing() {
        if (resultMessage != 0) {
            return;
        }
        updateRingCorners();
    }

    /**
     * Prepares and starts a round: fresh bout data on round 0, partial recovery otherwise, then a
     * reset ring, the boxers placed at their corners, and the fight state.
     */
    public final void startRound() {
        hitBalance = 0;
        if (roundIndex == 0) {
            releaseMenuImages();
            Boxer.prepareOpponent(this.opponentBoxer.boxerId - 1);
            this.playerBoxer.knockdowns = 0;
            this.opponentBoxer.knockdowns = 0;
            // Scores are sized by the current rounds setting, with -1 marking rounds not yet
            // fought for drawScoreCard.
            roundScores = new int[2][rounds];
            for (int i = 0; i < rounds; i++) {
                roundScores[0][i] = -1;
                roundScores[1][i] = -1;
            }
            playerWon = false;
            opponentWon = false;
            this.playerBoxer.health = 1000;
            this.opponentBoxer.health = 1000;
        } else {
            // Recovery shrinks by 50 per round and is capped at 1000; before round 3 (roundIndex
            // 2) each boxer gets 600 back.
            int recovery = 700 - roundIndex * 50;
            this.playerBoxer.health += recovery;
            this.opponentBoxer.health += recovery;
            if (this.playerBoxer.health > 1000) {
                this.playerBoxer.health = 1000;
            }
            if (this.opponentBoxer.health > 1000) {
                this.opponentBoxer.health = 1000;
            }
        }
        // Both boxers start each round on 10; endRound takes points off.
        roundScores[0][roundIndex] = 10;
        roundScores[1][roundIndex] = 10;
        for (int i = 0; i < knockdownLog.length; i++) {
            knockdownLog[i] = -1;
        }
        if (isChallenge) {
            // A challenge bout always lasts 90 s whatever the round setting is.
            roundSecondsLeft = 90;
        } else {
            roundSecondsLeft = roundSeconds;
        }
        angle = 265;
        this.projectionCenter.x = 22528;
        this.projectionCenter.y = 45568;
        this.playerBoxer.setAction((byte) 2);
        this.opponentBoxer.setAction((byte) 2);
        this.playerBoxer.frame = 0;
        this.opponentBoxer.frame = 0;
        updateRingCorners();
        // updateRingCorners runs first so the boxers are placed against the reset corners 2 and 0.
        this.playerBoxer.position.x = this.ringCorners[2].x - 15;
        this.playerBoxer.position.y = this.ringCorners[2].y - 40;
        this.opponentBoxer.position.x = this.ringCorners[0].x - 15;
        this.opponentBoxer.position.y = this.ringCorners[0].y + 2;
        this.opponentSplat = -1;
        this.playerSplat = -1;
        // Clears any queued punch and keys so input from the previous screen does not act in the
        // fight.
        moveCharge = 0;
        BaseCanvas.keyState = 0;
        BaseCanvas.lastKey = 0;
        pendingMove = -1;
        resetTimer();
        playSound(1);
        setState((byte) 9);
    }

    /**
     * Turns a challenge bout into stat changes: time used, health lead and hit balance each give a
     * bonus that can be negative. Ending at 0 s left gives 90 / 19 = 4; a health lead of 600 gives
     * 3; a balance of 54 gives 3.
     */
    public final void applyChallengeResult() {
        int timeBonus = 0;
        if (roundSecondsLeft != 90) {
            timeBonus = (90 - roundSecondsLeft) / 19;
        }
        int healthBonus;
        if ((healthBonus = this.playerBoxer.health - this.opponentBoxer.health) != 0) {
            healthBonus /= 200;
        }
        int balanceBonus = 0;
        if (hitBalance != 0) {
            balanceBonus = hitBalance / 18;
        }
        int first = healthBonus + timeBonus;
        int second = balanceBonus + timeBonus;
        // Stat 2 gets half the sum, shifted right; first 7 and second 4 give 5.
        int third = first + second >> 1;
        adjustStat((byte) 0, first);
        adjustStat((byte) 1, second);
        adjustStat((byte) 2, third);
    }

    /**
     * Scores the finished round or the bout, then shows the result screen, except for a challenge
     * bout, which ends after its one round.
     */
    public final void endRound() {
        if (isChallenge) {
            applyChallengeResult();
            isChallenge = false;
            roundIndex = 0;
            setState((byte) 13);
            return;
        }
        // Without a third knockdown the round is judged: a balance beyond 20 either way costs the
        // trailing side a point, and each extra knockdown costs another. Down twice against once
        // costs the player 1.
        if (this.playerBoxer.knockdowns <= 2 && this.opponentBoxer.knockdowns <= 2) {
            if (hitBalance < -20) {
                roundScores[0][roundIndex]--;
            } else if (hitBalance > 20) {
                roundScores[1][roundIndex]--;
            }
            int playerDowns = 0;
            int opponentDowns = 0;
            for (int i = 0; i < knockdownLog.length; i++) {
                if (knockdownLog[i] == 0) {
                    playerDowns++;
                }
                if (knockdownLog[i] == 1) {
                    opponentDowns++;
                }
            }
            if (playerDowns > opponentDowns) {
                roundScores[0][roundIndex] -= playerDowns - opponentDowns;
            }
            if (opponentDowns > playerDowns) {
                roundScores[1][roundIndex] -= opponentDowns - playerDowns;
            }
            roundIndex++;
            resultMessage = 0;
            // After the last round the totals decide: a win gives a career stat loss range of 10,
            // a loss 20 and a draw 15, with string 66 for a decision and 67 for a draw.
            if (roundIndex >= rounds) {
                int playerTotal = 0;
                int opponentTotal = 0;
                int penalty = 0;
                for (int i = 0; i < roundScores[0].length; i++) {
                    playerTotal += roundScores[0][i];
                    opponentTotal += roundScores[1][i];
                }
                if (playerTotal > opponentTotal) {
                    playerWon = true;
                    winnerId = 0;
                    penalty = 10;
                } else if (opponentTotal > playerTotal) {
                    opponentWon = true;
                    winnerId = this.opponentBoxer.boxerId;
                    penalty = 20;
                }
                if (!opponentWon && !playerWon) {
                    penalty = 15;
                    resultMessage = 67;
                } else {
                    resultMessage = 66;
                }
                if (isCareer) {
                    applyStatLoss(penalty);
                }
            }
        } else if (this.playerBoxer.knockdowns > 2) {
            winnerId = this.opponentBoxer.boxerId;
            opponentWon = true;
            resultMessage = 65;
            if (isCareer) {
                applyStatLoss(30);
            }
        } else if (this.opponentBoxer.knockdowns > 2) {
            winnerId = 0;
            playerWon = true;
            resultMessage = 65;
            if (isCareer) {
                applyStatLoss(10);
            }
        }
        setState((byte) 10);
    }

    /**
     * Each of the three player stats loses MathUtil.random(range) + 2, clamped by adjustStat.
     */
    public final void applyStatLoss(int range) {
        int power = MathUtil.random(range) + 2;
        int stamina = MathUtil.random(range) + 2;
        int defence = MathUtil.random(range) + 2;
        adjustStat((byte) 0, -power);
        adjustStat((byte) 1, -stamina);
        adjustStat((byte) 2, -defence);
    }

    /**
     * Animates the round screens and acts on select: state 8 starts the first round, state 25
     * finishes a given-up bout, and the result screen starts the next round or finishes the bout.
     */
    public final void updateRoundScreen() {
        this.animFrame++;
        if (this.animFrame > 7) {
            this.animFrame = 0;
        }
        angle++;
        if (angle > 360) {
            angle = 0;
        }
        updateRingCorners();
        if (isSelectPressed()) {
            switch (state) {
                case 8:
                    stopSound();
                    startRound();
                    return;
                case 25:
                    finishBout();
                    return;
                default:
                    if (roundIndex < rounds && this.playerBoxer.knockdowns <= 2 && this.opponentBoxer.knockdowns <= 2) {
                        stopSound();
                        startRound();
                        break;
                    }
                    finishBout();
                    return;
            }
        }
    }

    /**
     * Closes a bout: career results change the ladder and stats, a challenge returns to training,
     * and a quick fight returns to the main menu.
     */
    public final void finishBout() {
        rosterSwapped = false;
        releaseMenuImages();
        if (isCareer) {
            if (state == 25) {
                // A given-up career bout costs a loss with range 35.
                applyStatLoss(35);
                setState((byte) 5);
            } else {
                int playerRank = 0;
                int opponentRank = 0;
                for (int i = 0; i < Boxer.ladder.length; i++) {
                    if (Boxer.ladder[i] == 0) {
                        playerRank = i;
                    }
                    if (Boxer.ladder[i] == this.opponentBoxer.boxerId) {
                        opponentRank = i;
                    }
                }
                // A win over a fighter at a higher index swaps their places, which the ladder then
                // announces.
                if (playerWon && playerRank < opponentRank) {
                    Boxer.ladder[playerRank] = this.opponentBoxer.boxerId;
                    Boxer.ladder[opponentRank] = 0;
                    rosterSwapped = true;
                }
                // Beating a locked fighter shows the unlock screen first; it leads back to the
                // ladder, which then handles the swap.
                if (playerWon && Boxer.locked[this.opponentBoxer.boxerId]) {
                    setState((byte) 26);
                    Boxer.locked[this.opponentBoxer.boxerId] = false;
                } else {
                    setState((byte) 5);
                }
            }
        } else if (isChallenge) {
            isChallenge = false;
            setState((byte) 13);
        } else {
            setState((byte) 2);
        }
        // Bout fields are reset after the new state is chosen, so the states above still see the
        // result.
        this.playerBoxer.knockdowns = 0;
        this.opponentBoxer.knockdowns = 0;
        playerWon = false;
        opponentWon = false;
        roundIndex = 0;
    }

    /**
     * Each splat plays frames 0 and 1 and then goes back to -1.
     */
    public final void updateSplats() {
        if (this.opponentSplat != -1) {
            this.opponentSplat++;
            if (this.opponentSplat == 2) {
                this.opponentSplat = -1;
            }
        }
        if (this.playerSplat != -1) {
            this.playerSplat++;
            if (this.playerSplat == 2) {
                this.playerSplat = -1;
            }
        }
    }

    /**
     * One fight frame: input while the clock runs, then the corners, the boxers, the pause key and
     * the clock.
     */
    public final void updateFight() {
        updateSplats();
        if (roundSecondsLeft > 0) {
            handleFightInput();
        }
        updateRingCorners();
        this.playerBoxer.update();
        this.opponentBoxer.update();
        if (isRightSoftPressed()) {
            setState((byte) 20);
        }
        // The clock ticks once per second; the bell plays at 0 and the round ends three ticks
        // later, when the clock goes from -2 to -3.
        if (System.currentTimeMillis() - stateTimer > 1000L) {
            roundSecondsLeft--;
            resetTimer();
            if (roundSecondsLeft == 0) {
                playSound(1);
            }
            if (roundSecondsLeft < -2) {
                endRound();
            }
        }
    }

    private void handleFightInput() {
        int dx = 0;
        int dy = 0;

        // Number keys queue punches: 1, 3, 4, 6, 7 and 9 give actions 6, 5, 4, 3, 8 and 7; 5 gives
        // action 12; 2 gives the special 16 only while the opponent is stunned in action 17.
        if (BaseCanvas.lastKey == super.keyCodes[0]) {
            pendingMove = 6;
        } else if (BaseCanvas.lastKey == super.keyCodes[2]) {
            pendingMove = 5;
        } else if (BaseCanvas.lastKey == super.keyCodes[6]) {
            pendingMove = 4;
        } else if (BaseCanvas.lastKey == super.keyCodes[8]) {
            pendingMove = 3;
        } else if (BaseCanvas.lastKey == super.keyCodes[9]) {
            pendingMove = 8;
        } else if (BaseCanvas.lastKey == super.keyCodes[11]) {
            pendingMove = 7;
        } else if (BaseCanvas.lastKey == super.keyCodes[4]) {
            if (this.opponentBoxer.action == 17) {
                pendingMove = 16;
            }
        } else if (BaseCanvas.lastKey == super.keyCodes[10]) {
            pendingMove = 12;
        } else if (BaseCanvas.keyState == 1) {
            if (MathUtil.abs(this.opponentBoxer.position.y - this.playerBoxer.position.y) > 5) {
                dy = -this.playerBoxer.getSpeed();
                Boxer.moveDirection = 3;
            } else {
                moveBoxer(0, -2, this.opponentBoxer);
            }
        } else if (BaseCanvas.keyState == 2) {
            dy = this.playerBoxer.getSpeed();
            Boxer.moveDirection = 4;
        } else if (BaseCanvas.keyState == 4) {
            dx = -this.playerBoxer.getSpeed();
            Boxer.moveDirection = 1;
        } else if (BaseCanvas.keyState == 8) {
            dx = this.playerBoxer.getSpeed();
            Boxer.moveDirection = 2;
        }

        // Holding a direction while a punch is queued charges it up
        if (BaseCanvas.keyState != 0 && pendingMove != -1 && pendingMove != 12) {
            // Charge grows 4 per frame: from the 6th frame (24) the punch shows its wind-up, and
            // past 60 (the 16th frame) the punch is cancelled.
            moveCharge += 4;
            if (moveCharge > 60) {
                moveCharge = 0;
                BaseCanvas.keyState = 0;
                BaseCanvas.lastKey = 0;
                pendingMove = -1;
                this.playerBoxer.setAction((byte) 2);
            } else if (moveCharge > 20) {
                this.playerBoxer.prepareAction(pendingMove);
            }
        } else {
            // On release the punch is thrown with the charge as its power, or 1 with no charge;
            // action 12 stamps its start time.
            if (pendingMove != -1) {
                if (moveCharge <= 0) {
                    this.playerBoxer.power = 1;
                } else {
                    this.playerBoxer.power = moveCharge;
                }
                if (pendingMove == 16) {
                    this.playerBoxer.beginSpecial();
                }
                this.playerBoxer.setAction(pendingMove);
                if (pendingMove == 12) {
                    lastMoveTime = System.currentTimeMillis();
                }
                pendingMove = -1;
                BaseCanvas.keyState = 0;
                BaseCanvas.lastKey = 0;
            }
            moveCharge = 0;
            if (BaseCanvas.keyState == 0) {
                Boxer.moveDirection = 0;
            }
        }

        // Action 12 returns to action 2 after 800 ms.
        if (System.currentTimeMillis() - lastMoveTime > 800L && this.playerBoxer.action == 12) {
            this.playerBoxer.setAction((byte) 2);
        }

        if (dx != 0 || dy != 0) {
            moveBoxer(dx, dy, this.playerBoxer);
        }

        // The AI is paused while the opponent is stunned; blinkOn then toggles every 150 ms, which
        // hides the opponent's HUD portrait every other toggle.
        if (this.opponentBoxer.action != 17) {
            updateOpponentAi();
            blinkOn = false;
        } else if (this.opponentBoxer.action == 17 && System.currentTimeMillis() - blinkTimer > 150L) {
            blinkOn = !blinkOn;
            blinkTimer = System.currentTimeMillis();
        }

        checkHits();
    }

    /**
     * Moves a boxer by dx and dy only if its reference point stays inside the ring. The player
     * moving sideways turns the ring instead once it is more than 15 px from the opponent
     * horizontally.
     */
    public final void moveBoxer(int dx, int dy, Boxer boxer) {
        int pole = this.nearestPole;
        int prev;
        // prev and next are the neighbours of the topmost corner, wrapped within 0 to 3; far, two
        // steps on, is the opposite corner.
        if ((prev = this.nearestPole - 1) == -1) {
            prev = 3;
        }
        int next;
        if ((next = this.nearestPole + 1) == 4) {
            next = 0;
        }
        int far;
        if ((far = next + 1) == 4) {
            far = 0;
        }
        // The reference point is 21 px right of the boxer and 30 px down for the player, 13 for
        // the opponent.
        int headOffset = 30;
        if (boxer.boxerId != 0) {
            headOffset = 13;
        }
        // Stay inside the ring: compare angles from two opposite corners
        int poleToPrev = MathUtil.angleTo(this.ringCorners[pole].x - this.ringCorners[prev].x,
                this.ringCorners[pole].y - this.ringCorners[prev].y);
        // The point is inside when, seen from both the topmost corner and the opposite one, its
        // direction lies between the two edges leaving that corner.
        int poleToNext = MathUtil.angleTo(this.ringCorners[pole].x - this.ringCorners[next].x,
                this.ringCorners[pole].y - this.ringCorners[next].y);
        int poleToBoxer = MathUtil.angleTo(this.ringCorners[pole].x - (boxer.position.x + 21 + dx),
                this.ringCorners[pole].y - (boxer.position.y + headOffset + dy));
        int farToPrev = MathUtil.angleTo(this.ringCorners[far].x - this.ringCorners[prev].x,
                this.ringCorners[far].y - this.ringCorners[prev].y);
        int farToNext = MathUtil.angleTo(this.ringCorners[far].x - this.ringCorners[next].x,
                this.ringCorners[far].y - this.ringCorners[next].y);
        int farToBoxer;
        if ((farToBoxer = MathUtil.angleTo(this.ringCorners[far].x - (boxer.position.x + 21 + dx),
                this.ringCorners[far].y - (boxer.position.y + headOffset + dy))) > farToPrev && farToBoxer < farToNext
                && poleToBoxer > poleToNext && poleToBoxer < poleToPrev) {
            if (dx != 0) {
                if (boxer.boxerId == 0) {
                    int gap;
                    // Sideways, the player moves freely only while within 15 px of the opponent;
                    // otherwise rotateRing turns the ring by dx degrees.
                    if ((gap = this.opponentBoxer.position.x - (this.playerBoxer.position.x + dx)) >= -15
                            && gap <= 15) {
                        boxer.position.x += dx;
                    } else {
                        rotateRing(dx);
                    }
                    boxer.stepAnimation(true);
                    return;
                }
                // The opponent moves sideways only between x 30 and screenWidth - 13.
                if (boxer.position.x + dx > 30 && boxer.position.x + dx < screenWidth + 32 - 45) {
                    boxer.position.x += dx;
                    boxer.stepAnimation(true);
                    return;
                }
            } else {
                // The opponent moves down only while it stays more than 4 px above the player; any
                // boxer's y stays above 30.
                if (boxer.boxerId > 0 && dy > 0) {
                    if (this.playerBoxer.position.y - this.opponentBoxer.position.y > 4) {
                        if (boxer.position.y + dy > 30) {
                            boxer.position.y += dy;
                        }
                        boxer.stepAnimation(false);
                    }
                    return;
                }
                if (boxer.position.y + dy > 30) {
                    boxer.position.y += dy;
                }
                boxer.stepAnimation(false);
            }
        }
    }

    /**
     * Turns the ring and wraps the angle; 315 is never kept, since landing on it moves one more
     * degree the way it was going, so 314 + 1 gives 316.
     */
    public final void rotateRing(int amount) {
        angle += amount;
        if (angle > 360) {
            angle = 0;
        } else if (angle < 0) {
            angle = 360;
        }
        if (angle == 315) {
            if (amount > 0) {
                angle = 316;
                return;
            }
            angle = 314;
        }
    }

    /**
     * Resolves hits in both directions for the current frame and checks the combo stun. distance
     * is the larger of the horizontal and vertical gaps.
     */
    public final void checkHits() {
        byte playerAction = this.playerBoxer.action;
        byte opponentAction = this.opponentBoxer.action;
        int playerFrame = this.playerBoxer.frame;
        int opponentFrame = this.opponentBoxer.frame;
        int dx = MathUtil.abs(this.playerBoxer.position.x - this.opponentBoxer.position.x);
        int dy = MathUtil.abs(this.playerBoxer.position.y - this.opponentBoxer.position.y);
        int distance;
        if (dx > dy) {
            distance = dx;
        } else {
            distance = dy;
        }

        // The player's punches count from frame 2 on, unless the opponent's action is 9, 10, 11 or
        // 12.
        if (playerFrame >= 2 && opponentAction != 11 && opponentAction != 10 && opponentAction != 9
                && opponentAction != 12) {
            // The special action 16 hits on frames 2, 6, ..., 30 at any distance, in the else
            // branch; all other punches take the first branch.
            if (playerFrame != 2 && playerFrame != 6 && playerFrame != 10 && playerFrame != 14 && playerFrame != 18
                    && playerFrame != 22 && playerFrame != 26 && playerFrame != 30 || playerAction != 16) {
                // Actions 5 and 6 hit on frame 2 within 1 to 19 px and push the opponent up 3 px.
                // If that leaves the boxers more than 13 px apart, the AI waits up to twice (10 -
                // id) × 100 ms. Outside challenge bouts, health at 0 starts the count.
                if (playerFrame == 2 && distance > 0 && distance < 20 && (playerAction == 6 || playerAction == 5)) {
                    playSound(2);
                    this.opponentBoxer.takeHit(0, this.playerBoxer.power, 0);
                    shiftBalance(3);
                    moveBoxer(0, -3, this.opponentBoxer);
                    if (!isClose(13)) {
                        int range = (10 - this.opponentBoxer.boxerId) * 100;
                        this.aiDelay = MathUtil.random(range) + MathUtil.random(range);
                        this.aiPhase = 5;
                    }
                    this.opponentSplat = 0;
                    if (!isChallenge && this.opponentBoxer.health <= 0) {
                        this.opponentBoxer.health = 0;
                        this.opponentBoxer.setAction((byte) 13);
                        this.opponentBoxer.frame = 0;
                        playerDown = false;
                        setState((byte) 23);
                    }
                } else if (distance > 0 && distance < 10 && (playerAction == 8 || playerAction == 7)) {
                    playSound(4);
                    if (playerAction == 7) {
                        this.opponentBoxer.takeHit(1, this.playerBoxer.power, 0);
                    } else {
                        this.opponentBoxer.takeHit(2, this.playerBoxer.power, 0);
                    }
                    shiftBalance(3);
                    this.opponentSplat = 0;
                    comboCount++;
                    comboTime = System.currentTimeMillis();
                } else if (distance > 10 && distance < 20 && (playerAction == 4 || playerAction == 3)) {
                    playSound(3);
                    if (playerAction == 3) {
                        this.opponentBoxer.takeHit(1, this.playerBoxer.power, 0);
                        int push = 0;
                        if (this.playerBoxer.power != 0) {
                            push = this.playerBoxer.power / 12;
                        }
                        if (push < 2) {
                            push = 2;
                        }
                        moveBoxer(-push, -1, this.opponentBoxer);
                    } else {
                        int push = 0;
                        if (this.playerBoxer.power != 0) {
                            push = this.playerBoxer.power / 12;
                        }
                        if (push < 2) {
                            push = 2;
                        }
                        this.opponentBoxer.takeHit(2, this.playerBoxer.power, 0);
                        moveBoxer(push, -1, this.opponentBoxer);
                    }
                    shiftBalance(3);
                    this.opponentSplat = 0;
                    comboCount++;
                    comboTime = System.currentTimeMillis();
                    if (!isChallenge && this.opponentBoxer.health <= 0) {
                        this.opponentBoxer.health = 0;
                        this.opponentBoxer.setAction((byte) 13);
                        this.opponentBoxer.frame = 0;
                        playerDown = false;
                        setState((byte) 23);
                    }
                }
            } else {
                this.opponentBoxer.takeHit(0, this.playerBoxer.power, 0);
                int sound;
                if ((sound = MathUtil.random(3)) == 0) {
                    playSound(2);
                } else if (sound == 1) {
                    playSound(4);
                } else {
                    playSound(3);
                }
                shiftBalance(2);
                this.opponentSplat = 0;
            }
        }

        // The opponent's punches count only on its frame 2 and not while the player is in action
        // 9, 10, 11 or 12. The ranges match the player's, and every landed punch cancels the
        // player's queued or charging punch.
        if (opponentFrame == 2 && playerAction != 11 && playerAction != 10 && playerAction != 9
                && playerAction != 12) {
            if (distance > 0 && distance < 20 && (opponentAction == 6 || opponentAction == 5)) {
                playSound(2);
                this.playerBoxer.takeHit(0, this.opponentBoxer.power, this.opponentBoxer.boxerId);
                shiftBalance(-3);
                moveBoxer(0, 2, this.playerBoxer);
                this.playerSplat = 0;
                if (!isChallenge && this.playerBoxer.health <= 0) {
                    this.playerBoxer.health = 0;
                    this.playerBoxer.setAction((byte) 13);
                    this.playerBoxer.frame = 0;
                    playerDown = true;
                    setState((byte) 23);
                }
                pendingMove = -1;
                BaseCanvas.keyState = 0;
                BaseCanvas.lastKey = 0;
                moveCharge = 0;
            }
            if (distance > 0 && distance < 10 && (opponentAction == 8 || opponentAction == 7)) {
                playSound(4);
                if (opponentAction == 7) {
                    this.playerBoxer.takeHit(1, this.opponentBoxer.power, this.opponentBoxer.boxerId);
                } else {
                    this.playerBoxer.takeHit(2, this.opponentBoxer.power, this.opponentBoxer.boxerId);
                }
                shiftBalance(-3);
                this.playerSplat = 0;
                pendingMove = -1;
                BaseCanvas.keyState = 0;
                BaseCanvas.lastKey = 0;
                moveCharge = 0;
            }
            if (distance > 10 && distance < 20 && (opponentAction == 4 || opponentAction == 3)) {
                playSound(3);
                if (opponentAction == 3) {
                    this.playerBoxer.takeHit(1, this.opponentBoxer.power, this.opponentBoxer.boxerId);
                    moveBoxer(-2, -1, this.playerBoxer);
                } else {
                    this.playerBoxer.takeHit(2, this.opponentBoxer.power, this.opponentBoxer.boxerId);
                    moveBoxer(2, -1, this.playerBoxer);
                }
                shiftBalance(-3);
                this.playerSplat = 0;
                if (!isChallenge && this.playerBoxer.health <= 0) {
                    this.playerBoxer.health = 0;
                    this.playerBoxer.setAction((byte) 13);
                    this.playerBoxer.frame = 0;
                    playerDown = true;
                    setState((byte) 23);
                }
                pendingMove = -1;
                BaseCanvas.keyState = 0;
                BaseCanvas.lastKey = 0;
                moveCharge = 0;
            }
        }

        // The combo resets when more than 3 s have passed since its last hit.
        if (System.currentTimeMillis() - comboTime > 3000L) {
            comboCount = 0;
            return;
        }
        // A long enough combo stuns the opponent unless he is already down
        if (comboCount > 5 && (this.opponentBoxer.action != 13 && this.opponentBoxer.action != 14)) {
            comboCount = 0;
            this.opponentBoxer.setAction((byte) 17);
        }
    }

    /**
     * Positive values mean the player has landed more; the HUD bar and the round judging read it.
     */
    public final void shiftBalance(int amount) {
        hitBalance += amount;
        if (hitBalance < -54) {
            hitBalance = -54;
        }
        if (hitBalance > 54) {
            hitBalance = 54;
        }
    }

    /**
     * True when the boxers are within range on both axes, a square test rather than a circle.
     */
    public final boolean isClose(int range) {
        int dx = MathUtil.abs(this.playerBoxer.position.x - this.opponentBoxer.position.x);
        int dy = MathUtil.abs(this.playerBoxer.position.y - this.opponentBoxer.position.y);
        if (dx <= range && dy <= range) {
            return true;
        }
        return false;
    }

    public final void updateOpponentAi() {
        // aiPhase drives the opponent: 0 approach, 1 shuffle vertically, 2 pick a response,
        // 3 wind up, 4 throw, 5 wait out aiDelay, 6 wait for the punch to finish.
        switch (this.aiPhase) {
            // Approach at half the opponent's speed, at least 2, and only while the vertical gap
            // exceeds 5 px; running out of counter or getting within 8 px picks the next action.
            case 0: {
                int direction = MathUtil.angleTo(this.playerBoxer.position.x - this.opponentBoxer.position.x,
                        this.playerBoxer.position.y - this.opponentBoxer.position.y);
                int speed = 0;
                if (this.opponentBoxer.getSpeed() != 0) {
                    speed = this.opponentBoxer.getSpeed() / 2;
                }
                if (speed < 2) {
                    speed = 2;
                }
                if (MathUtil.abs(this.opponentBoxer.position.y - this.playerBoxer.position.y) > 5) {
                    Point step = MathUtil.fromPolar(direction, speed).toInt();
                    moveBoxer(step.x, step.y, this.opponentBoxer);
                }
                this.aiCounter--;
                if (this.aiCounter > 0 && !isClose(8)) {
                    break;
                }
                chooseAiAction();
                return;
            }
            case 1: {
                int direction = MathUtil.angleTo(this.playerBoxer.position.x - this.opponentBoxer.position.x,
                        this.playerBoxer.position.y - this.opponentBoxer.position.y);
                int speed = 0;
                if (this.opponentBoxer.getSpeed() != 0) {
                    speed = this.opponentBoxer.getSpeed() / 2;
                }
                if (speed < 2) {
                    speed = 2;
                }
                // Shuffle moves only vertically, by the negated y of a step toward the player.
                moveBoxer(0, -MathUtil.fromPolar(direction, speed).toInt().y, this.opponentBoxer);
                this.aiCounter--;
                if (this.aiCounter <= 0) {
                    chooseAiAction();
                    return;
                }
                break;
            }
            case 2:
                // A punch choice of 3 to 8 gets a wind-up of up to twice (10 - id) × 50 ms;
                // fighter 9 winds up at most 100 ms, fighter 1 up to 900.
                chooseAiMove();
                if (this.aiMove >= 3 && this.aiMove <= 8) {
                    int range = (10 - this.opponentBoxer.boxerId) * 50;
                    this.aiDelay = MathUtil.random(range) + MathUtil.random(range);
                    this.aiStart = System.currentTimeMillis();
                    this.aiPhase = 3;
                    return;
                }
                break;
            case 3:
                if (System.currentTimeMillis() - this.aiStart > this.aiDelay) {
                    this.aiPhase = 4;
                    return;
                }
                // After 200 ms the wind-up pose is requested, unless the action is already 15.
                if (System.currentTimeMillis() - this.aiStart > 200L && this.opponentBoxer.action != 15) {
                    this.opponentBoxer.prepareAction((byte) this.aiMove);
                    return;
                }
                break;
            case 4:
                // Power is the wind-up time / 10, so a 300 ms wind-up throws with power 30; a
                // delay of 0 leaves power unchanged.
                if (this.aiDelay != 0) {
                    this.opponentBoxer.power = this.aiDelay / 10;
                }
                this.opponentBoxer.setAction((byte) this.aiMove);
                this.aiPhase = 6;
                return;
            case 5:
                // The wait is measured from aiTimer, which chooseAiAction sets.
                if (System.currentTimeMillis() - this.aiTimer > this.aiDelay) {
                    chooseAiAction();
                }
                break;
            case 6:
                // Once the punch has played out and the opponent is back in action 2, a new action
                // is chosen.
                if (this.opponentBoxer.action == 2) {
                    chooseAiAction();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next AI phase from distance and current phase, and stamps aiTimer for the wait in
     * phase 5.
     */
    public final void chooseAiAction() {
        if (isClose(8)) {
            switch (this.aiPhase) {
                case 0:
                case 1:
                    this.aiPhase = 2;
                    break;
                case 5: {
                    // After a wait at close range, a roll of 0 to 11 - id shuffles, and higher
                    // rolls up to 30 go to picking a punch with a new delay; fighter 3 shuffles on
                    // 0 to 8.
                    int roll = MathUtil.random(30);
                    int threshold = 10 - this.opponentBoxer.boxerId + 1;
                    if (roll >= 0 && roll <= threshold) {
                        this.aiCounter = MathUtil.random(20);
                        this.aiPhase = 1;
                    }
                    if (roll > threshold && roll <= 30) {
                        int range = (10 - this.opponentBoxer.boxerId) * 100;
                        this.aiDelay = MathUtil.random(range) + MathUtil.random(range);
                        this.aiPhase = 2;
                    }
                    break;
                }
                case 6:
                    this.aiPhase = 5;
                    break;
                default:
                    break;
            }
        } else if (this.opponentBoxer.action == 2) {
            // Far off and idle: for fighter 5 the threshold is 9, so rolls 0 to 9 shuffle, 10 to
            // 29 approach, and 30 to 35 wait.
            int roll = MathUtil.random(35);
            int threshold = 10 - this.opponentBoxer.boxerId + 4;
            if (roll >= 0 && roll <= threshold) {
                this.aiCounter = MathUtil.random(threshold + 5);
                this.aiPhase = 1;
            }
            if (roll > threshold && roll <= 29) {
                this.aiCounter = MathUtil.random(threshold * 2 + 10);
                this.aiPhase = 0;
            }
            if (roll >= 30 && roll <= 35) {
                this.aiCounter = MathUtil.random(15);
                int range = (10 - this.opponentBoxer.boxerId) * 100;
                this.aiDelay = MathUtil.random(range) + MathUtil.random(range);
                this.aiPhase = 5;
            }
        }
        // Stamped on every call, even when no branch changed the phase.
        this.aiTimer = System.currentTimeMillis();
    }

    /**
     * Picks the AI's response to what the player is doing, from a weighted row of
     * Boxer.responseWeights.
     */
    public final void chooseAiMove() {
        byte playerAction = this.playerBoxer.action;
        int row = 0;
        // An idle player maps to a row by moveDirection (rows 0 and 8 to 11); each punch action
        // maps to one of rows 1 to 7.
        switch (playerAction) {
            case 2:
                switch (Boxer.moveDirection) {
                    case 0:
                        row = 0;
                        break;
                    case 1:
                        row = 8;
                        break;
                    case 2:
                        row = 9;
                        break;
                    case 3:
                        row = 10;
                        break;
                    case 4:
                        row = 11;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                row = 6;
                break;
            case 4:
                row = 5;
                break;
            case 5:
                row = 2;
                break;
            case 6:
                row = 1;
                break;
            case 7:
                row = 4;
                break;
            case 8:
                row = 3;
                break;
            case 12:
                row = 7;
                break;
            default:
                break;
        }

        // Weighted random pick of the response to the player's action
        int roll = MathUtil.random(120);
        // Walks the row's weights as a running total and stops at the first whose total passes the
        // roll. With weights 30 then 20, a roll of 35 picks choice 1; a roll past the whole row
        // leaves choice at the row length.
        int total = 0;
        int choice;
        for (choice = 0; choice < Boxer.responseWeights[row].length; choice++) {
            total += Boxer.responseWeights[row][choice];
            if (roll < total) {
                break;
            }
        }

        // Choices 1 to 6 set the punch to throw; 5 and 6 take a step forward first. Choices 8 to
        // 11 only move sideways. Every other choice leaves aiMove at its earlier value, and
        // phase 2 goes on to wind up whenever that value is in 3..8.
        switch (choice) {
            case 1:
                this.aiMove = 6;
                return;
            case 2:
                this.aiMove = 5;
                return;
            case 3:
                this.aiMove = 8;
                return;
            case 4:
                this.aiMove = 7;
                return;
            case 5:
                moveBoxer(0, -(this.playerBoxer.getSpeed() * 2), this.opponentBoxer);
                this.aiMove = 4;
                return;
            case 6:
                moveBoxer(0, -(this.playerBoxer.getSpeed() * 2), this.opponentBoxer);
                this.aiMove = 3;
                return;
            case 8:
                moveBoxer(-this.playerBoxer.getSpeed(), 0, this.opponentBoxer);
                return;
            case 9:
                moveBoxer(this.playerBoxer.getSpeed(), 0, this.opponentBoxer);
                return;
            case 10:
                moveBoxer(0, this.playerBoxer.getSpeed(), this.opponentBoxer);
                return;
            case 11:
                moveBoxer(0, -this.playerBoxer.getSpeed(), this.opponentBoxer);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the between-rounds screens: ring, round title, stat blocks, result text with score
     * card, and name plates cut from backgrounds[1].
     */
    public final void drawFightHud(Graphics graphics) {
        drawRing(graphics);
        drawRopes(graphics, true);
        drawRopes(graphics, false);

        if (roundIndex < rounds && !playerWon && !opponentWon) {
            if (state != 25) {
                this.largeFont.drawCentered(graphics, halfWidth, halfHeight - this.largeFont.height / 2,
                        ResourceLoader.replaceParam(strings[52], "" + (roundIndex + 1)));
            }
            drawBoxerStats(graphics, layoutCoords[0], layoutCoords[1], 0, true, true, -1);
            drawBoxerStats(graphics, layoutCoords[0], layoutCoords[2], this.opponentBoxer.boxerId, false, true, -1);
        }

        if (state == 25) {
            this.largeFont.drawCentered(graphics, halfWidth, layoutCoords[18], strings[71]);
        }

        if (state == 10) {
            // The first call, with its last argument false, gives a height that centres the second
            // call vertically.
            int textHeight = this.largeFont.drawWrapped(graphics, halfHeight, 0,
                    ResourceLoader.replaceParam(strings[resultMessage], Boxer.names[winnerId]), screenWidth + 20,
                    false);
            int bottom = this.largeFont.drawWrapped(graphics, halfWidth, halfHeight - textHeight / 2 - 13,
                    ResourceLoader.replaceParam(strings[resultMessage], Boxer.names[winnerId]), screenWidth + 20,
                    true);
            // The score card is skipped for a knockout and when no result is set.
            if (resultMessage != 0 && resultMessage != 65) {
                drawScoreCard(graphics, 2, bottom + 4);
            }
        }

        if (backgrounds != null && backgrounds.length >= 2 && backgrounds[1] != null) {
            graphics.setClip(layoutCoords[11], layoutCoords[12], layoutCoords[15], layoutCoords[17]);
            graphics.drawImage(backgrounds[1], layoutCoords[11], layoutCoords[12], Graphics.TOP | Graphics.LEFT);
        }

        if (portraitsImage == null) {
            portraitsImage = ResourceLoader.loadImage("portraits.png");
        }
        if (portraitsImage != null) {
            graphics.setClip(layoutCoords[3], layoutCoords[4], 32, 32);
            graphics.drawImage(portraitsImage, layoutCoords[3], layoutCoords[4], Graphics.TOP | Graphics.LEFT);
            graphics.setClip(layoutCoords[5], layoutCoords[6], 32, 32);
            graphics.drawImage(portraitsImage, layoutCoords[5] - this.opponentBoxer.boxerId * 32, layoutCoords[6],
                    Graphics.TOP | Graphics.LEFT);
        }

        this.largeFont.draw(graphics, layoutCoords[7], layoutCoords[8], Boxer.names[0]);

        if (backgrounds != null && backgrounds.length >= 2 && backgrounds[1] != null) {
            graphics.setClip(layoutCoords[13], layoutCoords[14], layoutCoords[16], layoutCoords[17]);
            graphics.drawImage(backgrounds[1], layoutCoords[13] - layoutCoords[15], layoutCoords[14],
                    Graphics.TOP | Graphics.LEFT);
        }

        this.largeFont.draw(graphics, layoutCoords[9] - this.largeFont.stringWidth(Boxer.names[this.opponentBoxer.boxerId]),
                layoutCoords[10], Boxer.names[this.opponentBoxer.boxerId]);
    }

    /**
     * Draws the score card: a name column, then twelve 11-px columns, one per possible round.
     * Columns beyond the rounds setting, and rounds still at -1, show dashes.
     */
    public final void drawScoreCard(Graphics graphics, int x, int y) {
        this.smallFont.spacing = -1;
        this.smallFont.draw(graphics, x, y, strings[21]);
        this.smallFont.draw(graphics, x, y + this.smallFont.height, Boxer.names[0]);
        this.smallFont.draw(graphics, x, y + this.smallFont.height + this.smallFont.height,
                Boxer.names[this.opponentBoxer.boxerId]);

        int left = x + 36;
        for (int round = 0; round < 12; round++) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(left + round * 11, y, 11, this.smallFont.height);
            graphics.fillRect(left + round * 11, y, 11, this.smallFont.height);
            graphics.setColor(187, 0, 0);
            graphics.setClip(left + round * 11, y + this.smallFont.height, 11, this.smallFont.height);
            graphics.fillRect(left + round * 11, y + this.smallFont.height, 11, this.smallFont.height);
            graphics.setColor(20, 35, 243);
            graphics.setClip(left + round * 11, y + this.smallFont.height + this.smallFont.height, 11,
                    this.smallFont.height);
            graphics.fillRect(left + round * 11, y + this.smallFont.height + this.smallFont.height, 11,
                    this.smallFont.height);

            if (round < rounds) {
                this.smallFont.draw(graphics, left + round * 11, y, "" + (round + 1));
                if (roundScores[0][round] != -1) {
                    this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height,
                            "" + roundScores[0][round]);
                } else {
                    this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height, "-");
                }
                if (roundScores[1][round] != -1) {
                    this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height + this.smallFont.height,
                            "" + roundScores[1][round]);
                } else {
                    this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height + this.smallFont.height,
                            "-");
                }
            } else {
                this.smallFont.draw(graphics, left + round * 11, y, "-");
                this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height, "-");
                this.smallFont.draw(graphics, left + round * 11, y + this.smallFont.height + this.smallFont.height, "-");
            }
        }

        this.smallFont.spacing = 0;
    }

    /**
     * Layering order: ring, back ropes, opponent, player, hit effects, front ropes and HUD, so the
     * player overlaps the opponent and the front ropes cross both.
     */
    public final void drawFightScene(Graphics graphics) {
        drawRing(graphics);
        drawRopes(graphics, true);
        this.opponentBoxer.draw(graphics);
        this.playerBoxer.draw(graphics);

        if (splatImage != null) {
            if (this.opponentSplat >= 0) {
                graphics.setClip(this.opponentBoxer.position.x + 10, this.opponentBoxer.position.y - 10, 24, 24);
                graphics.drawImage(splatImage, this.opponentBoxer.position.x + 10 - this.opponentSplat * 24,
                        this.opponentBoxer.position.y - 10, Graphics.TOP | Graphics.LEFT);
            }
            if (this.playerSplat >= 0) {
                graphics.setClip(this.playerBoxer.position.x + 10, this.playerBoxer.position.y - 24, 24, 24);
                graphics.drawImage(splatImage, this.playerBoxer.position.x - this.playerSplat * 24 + 10,
                        this.playerBoxer.position.y - 24, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // The splat image loads on the first frame without one and is drawn from the next
            // frame on.
            splatImage = ResourceLoader.loadImage("splat.png");
        }

        drawRopes(graphics, false);
        drawHud(graphics);
    }

    /**
     * Projects the four corners at angle + 0, 90, 180 and 270 degrees on ringRadius around the
     * fixed-point centre. Each y loses a third for perspective before conversion to pixels, and
     * the corner with the smallest y becomes nearestPole.
     */
    private void updateRingCorners() {
        int offset = 0;
        Point topCorner = new Point(this.ringCorners[0]);
        this.nearestPole = 0;
        for (int i = 0; i < 4; i++) {
            // The shift binds after the addition, so (offset + angle) is shifted by 8 for
            // fromPolar.
            Point corner = MathUtil.fromPolar(offset + angle << 8, ringRadius);
            this.ringCorners[i] = this.projectionCenter.add(corner);
            if (perspectiveDivisor != 0) {
                this.ringCorners[i].y -= this.ringCorners[i].y / perspectiveDivisor;
            }
            this.ringCorners[i] = this.ringCorners[i].toInt();
            if (this.ringCorners[i].y < topCorner.y) {
                topCorner = this.ringCorners[i];
                this.nearestPole = i;
            }
            offset += 90;
        }
    }

    /**
     * Fills the ring floor, the smaller inner canvas, and the two 30-px side walls below the edges
     * meeting at the corner opposite the topmost one.
     */
    public final void drawRing(Graphics graphics) {
        Point[] corners = new Point[4];
        for (int i = 0; i < this.ringCorners.length; i++) {
            corners[i] = new Point(this.ringCorners[i]);
        }
        int[] floorX = {corners[0].x, corners[1].x, corners[2].x, corners[3].x};
        int[] floorY = {corners[0].y, corners[1].y, corners[2].y, corners[3].y};

        int prev;
        if ((prev = this.nearestPole - 1) == -1) {
            prev = 3;
        }
        int next;
        if ((next = this.nearestPole + 1) == 4) {
            next = 0;
        }
        int far;
        if ((far = next + 1) == 4) {
            far = 0;
        }

        int[] sideAX = {corners[far].x, corners[far].x, corners[next].x, corners[next].x};
        int[] sideAY = {corners[far].y, corners[far].y + 30, corners[next].y + 30, corners[next].y};
        int[] sideBX = {corners[far].x, corners[far].x, corners[prev].x, corners[prev].x};
        int[] sideBY = {corners[far].y, corners[far].y + 30, corners[prev].y + 30, corners[prev].y};

        // Inner canvas uses a smaller radius, then the corners are restored
        int oldRadius = ringRadius;
        // The inner canvas is projected with a radius 30 smaller, and the corners are then
        // recomputed at the normal radius.
        int oldAngle = angle;
        ringRadius -= 30;
        updateRingCorners();
        int[] innerX = {this.ringCorners[0].x, this.ringCorners[1].x, this.ringCorners[2].x, this.ringCorners[3].x};
        int[] innerY = {this.ringCorners[0].y, this.ringCorners[1].y, this.ringCorners[2].y, this.ringCorners[3].y};
        ringRadius = oldRadius;
        angle = oldAngle;
        updateRingCorners();

        prepareGraphics(graphics);

        int floorColor = 11316396;
        int canvasColor = 12171705;
        int[] sideColors = {7183002, 4092787, 2054746, 4092787};

        // The tips, help and about screens darken every colour by tintLevel.
        if (state == 32 || state == 18 || state == 19) {
            floorColor = tintColor(floorColor, tintLevel);
            canvasColor = tintColor(canvasColor, tintLevel);
            for (int i = 0; i < sideColors.length; i++) {
                sideColors[i] = tintColor(sideColors[i], tintLevel);
            }
        }

        // The alpha bits are added so fillPolygon gets fully opaque ARGB colours.
        fillPolygon(graphics, floorX, 0, floorY, 0, 4, 0xFF000000 | floorColor);
        fillPolygon(graphics, innerX, 0, innerY, 0, 4, 0xFF000000 | canvasColor);
        fillPolygon(graphics, sideAX, 0, sideAY, 0, 4, 0xFF000000 | sideColors[next]);
        fillPolygon(graphics, sideBX, 0, sideBY, 0, 4, 0xFF000000 | sideColors[far]);
    }

    /**
     * Packs 8-bit channels into 0xRRGGBB; inputs must already be 0 to 255.
     */
    public static final int packRgb(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    /**
     * Adds amount to each channel and clamps it to 0 to 255; a channel of 96 tinted by -52 becomes
     * 44.
     */
    public static final int tintColor(int color, int amount) {
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        red += amount;
        green += amount;
        blue += amount;
        if (red > 255) {
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }
        if (red < 0) {
            red = 0;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue < 0) {
            blue = 0;
        }
        return packRgb(red, green, blue);
    }

    /**
     * Draws four ropes at 25, 19, 13 and 7 px above the corners. The back pass draws the edges
     * meeting at the topmost corner and three poles before the boxers; the front pass draws the
     * edges meeting at the opposite corner and its pole after them.
     */
    public final void drawRopes(Graphics graphics, boolean back) {
        int pole = this.nearestPole;
        int prev;
        if ((prev = this.nearestPole - 1) == -1) {
            prev = 3;
        }
        int next;
        if ((next = this.nearestPole + 1) == 4) {
            next = 0;
        }
        int[] colors = {9607563, 10961464, 16777215, 16224512};

        if (state == 32 || state == 18 || state == 19) {
            for (int i = 0; i < colors.length; i++) {
                colors[i] = tintColor(colors[i], tintLevel);
            }
        }

        graphics.setClip(-16, 0, screenWidth + 32, screenHeight);

        if (back) {
            for (int rope = 0; rope < 4; rope++) {
                int height = 25 - rope * 6;
                // The top and bottom ropes share one colour, the middle two another.
                if (rope != 0 && rope != 3) {
                    graphics.setColor(colors[3]);
                } else {
                    graphics.setColor(colors[2]);
                }
                graphics.drawLine(this.ringCorners[pole].x, this.ringCorners[pole].y - height - 1,
                        this.ringCorners[prev].x, this.ringCorners[prev].y - height - 1);
                graphics.drawLine(this.ringCorners[pole].x, this.ringCorners[pole].y - height - 1,
                        this.ringCorners[next].x, this.ringCorners[next].y - height - 1);
            }
            drawPole(graphics, pole);
            drawPole(graphics, prev);
            drawPole(graphics, next);
            return;
        }

        int far;
        if ((far = next + 1) == 4) {
            far = 0;
        }
        for (int rope = 0; rope < 4; rope++) {
            int height = 25 - rope * 6;
            if (rope != 0 && rope != 3) {
                graphics.setColor(colors[3]);
            } else {
                graphics.setColor(colors[2]);
            }
            graphics.drawLine(this.ringCorners[far].x, this.ringCorners[far].y - height - 1,
                    this.ringCorners[prev].x, this.ringCorners[prev].y - height - 1);
            graphics.drawLine(this.ringCorners[far].x, this.ringCorners[far].y - height - 1,
                    this.ringCorners[next].x, this.ringCorners[next].y - height - 1);
        }
        drawPole(graphics, far);
    }

    /**
     * Draws a 6 × 25 pole above a corner, using frame 0 for corner 0, 1 for corner 2 and 2 for
     * corners 1 and 3. The first call only loads the image.
     */
    public final void drawPole(Graphics graphics, int corner) {
        int frame = 0;
        if (corner != 1 && corner != 3) {
            if (corner == 2) {
                frame = 1;
            }
        } else {
            frame = 2;
        }
        int x = this.ringCorners[corner].x;
        int y = this.ringCorners[corner].y;
        if (polesImage != null) {
            graphics.setClip(x - 3, y - 25, 6, 25);
            graphics.drawImage(polesImage, x - frame * 6 - 3, y - 25, Graphics.TOP | Graphics.LEFT);
            return;
        }
        polesImage = ResourceLoader.loadImage("poles.png");
    }

    /**
     * Draws the fight HUD: backdrops, health bars, hit balance, punch charge, knockdown lights,
     * clock and portraits.
     */
    public final void drawHud(Graphics graphics) {
        graphics.setClip(-16, 0, screenWidth + 32, screenHeight);

        if (hud1Image != null) {
            graphics.drawImage(hud1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            hud1Image = ResourceLoader.loadImage("hud1.png");
            graphics.drawImage(hud1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (hud2Image != null) {
            graphics.drawImage(hud2Image, 0, hudCoords[13], Graphics.TOP | Graphics.LEFT);
        } else {
            hud2Image = ResourceLoader.loadImage("hud2.png");
            graphics.drawImage(hud2Image, 0, hudCoords[13], Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(65280);
        // Health bars scale 1000 to hudCoords[17] pixels; the player's grows leftward from its
        // right end, so 500 health fills half of it.
        int playerBar = this.playerBoxer.health * hudCoords[17] / 1000;
        graphics.fillRect(hudCoords[14] + (hudCoords[17] - playerBar), hudCoords[16], playerBar, hudCoords[18]);
        int opponentBar = this.opponentBoxer.health * hudCoords[17] / 1000;
        graphics.fillRect(hudCoords[15], hudCoords[16], opponentBar, hudCoords[18]);

        int balanceX = hudCoords[9];
        int balanceY = hudCoords[10];
        int halfBar = hudCoords[11];
        int balanceHeight = hudCoords[12];
        graphics.setColor(16711680);
        // The balance bar is split at halfBar + hitBalance, so the first colour widens as the
        // player leads.
        graphics.fillRect(balanceX, balanceY, halfBar + hitBalance, balanceHeight);
        graphics.setColor(255);
        graphics.fillRect(balanceX + halfBar + hitBalance, balanceY, halfBar - 1 - hitBalance, balanceHeight);

        graphics.setColor(65280);
        int chargeX = hudCoords[5];
        int chargeY = hudCoords[6];
        int chargeWidth = hudCoords[7];
        int chargeHeight = hudCoords[8];
        // Charge shows once it passes 10, filled upward from the bottom of its box by moveCharge
        // pixels.
        if (moveCharge > 10) {
            graphics.fillRect(chargeX, chargeY + (chargeHeight - moveCharge), chargeWidth,
                    chargeHeight - (chargeHeight - moveCharge));
        }

        if (!isChallenge) {
            if (hudLightImage == null) {
                hudLightImage = ResourceLoader.loadImage("hud_light.png");
            }
            if (hudLightImage != null) {
                // Three lights per boxer; a knockdown shows the sheet's upper 5-px row through the
                // clip, otherwise the lower row.
                int[] lightX = {41, 48, 55, 130, 123, 116};
                for (int i = 0; i < 3; i++) {
                    graphics.setClip(lightX[i], 21, 5, 5);
                    if (i < this.playerBoxer.knockdowns) {
                        graphics.drawImage(hudLightImage, lightX[i], 16, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(hudLightImage, lightX[i], 21, Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    int x = lightX[i + 3];
                    graphics.setClip(x, 21, 5, 5);
                    if (i < this.opponentBoxer.knockdowns) {
                        graphics.drawImage(hudLightImage, x, 16, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(hudLightImage, x, 21, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        int clockX = hudCoords[3];
        // Two-digit clock: values 10 to 19 shift 2 px right, 0 to 9 get a leading zero, and the
        // negative seconds after the bell show 00.
        if (roundSecondsLeft > 19) {
            this.largeFont.draw(graphics, clockX, hudCoords[4], "" + roundSecondsLeft);
        } else if (roundSecondsLeft > 9) {
            this.largeFont.draw(graphics, clockX + 2, hudCoords[4], "" + roundSecondsLeft);
        } else if (roundSecondsLeft >= 0) {
            this.largeFont.draw(graphics, clockX, hudCoords[4], "0" + roundSecondsLeft);
        } else {
            this.largeFont.draw(graphics, clockX, hudCoords[4], "00");
        }

        if (portraitsImage == null) {
            portraitsImage = ResourceLoader.loadImage("portraits.png");
        }
        if (portraitsImage != null) {
            graphics.setClip(hudCoords[0], hudCoords[2], 32, 32);
            graphics.drawImage(portraitsImage, hudCoords[0], hudCoords[2], Graphics.TOP | Graphics.LEFT);
            // The opponent's portrait is hidden in challenge bouts and while blinkOn is set during
            // a stun.
            if (!isChallenge && !blinkOn) {
                int x = hudCoords[1];
                graphics.setClip(x, hudCoords[2], 32, 32);
                graphics.drawImage(portraitsImage, x - this.opponentBoxer.boxerId * 32, hudCoords[2],
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Loads 121 strings from the language file, each a 2-byte length followed by that many bytes,
     * decoded with the platform default charset. A failure stops the loop and leaves the remaining
     * entries null.
     */
    public static final void loadStrings(int languageIndex) {
        String[] languages = {"en", "fr", "it", "de", "es", "nl", "pt"};
        byte[] data = ResourceLoader.loadBytes("cUItext_" + languages[languageIndex] + ".bin");
        strings = new String[121];
        int offset = 0;
        try {
            for (int i = 0; i < 121; i++) {
                short length = ResourceLoader.readShort(data, offset);
                offset += 2;
                strings[i] = new String(data, offset, length);
                offset += length;
            }
        } catch (Exception exception) {}
    }

    /**
     * The settings record holds six ASCII digits: music, sfx, two for rounds and two for seconds.
     * Three rounds of 60 s with both sounds on is 110360. Only the first record is read, and a
     * parse failure keeps the fields already set.
     */
    public static final void loadSettings() {
        byte[] data = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysonset", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.numRecords() > 0) {
                data = recordStore.getRecord(recordEnumeration.nextRecordId());
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {}
        try {
            if (data == null) {
                return;
            }
            musicOn = Integer.parseInt(new String(data, 0, 1));
            sfxOn = Integer.parseInt(new String(data, 1, 1));
            rounds = (byte) Integer.parseInt(new String(data, 2, 2));
            roundSeconds = (byte) Integer.parseInt(new String(data, 4, 2));
        } catch (Exception exception) {}
    }

    /**
     * Deleting and recreating the store keeps it at a single record, which loadSettings reads as
     * the first one.
     */
    public static final void saveSettings() {
        try {
            RecordStore.deleteRecordStore("tysonset");
        } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
        } catch (RecordStoreException recordStoreException) {}
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysonset", true);
            String str = padNumber(musicOn, 1);
            str = str + padNumber(sfxOn, 1);
            str = str + padNumber(rounds, 2);
            str = str + padNumber(roundSeconds, 2);
            byte[] data = str.getBytes();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            System.gc();
        } catch (Exception exception) {}
    }

    /**
     * With onlyIfMissing true the method returns without parsing when a record exists. The record
     * holds one digit per lock flag, then two per ladder slot, then three per stat, three stats
     * per fighter.
     */
    public static final void loadGame(boolean onlyIfMissing) {
        byte[] data = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysongame", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.numRecords() > 0) {
                data = recordStore.getRecord(recordEnumeration.nextRecordId());
            }
            recordStore.closeRecordStore();
            if (onlyIfMissing && data != null) {
                return;
            }
        } catch (Exception exception) {}
        try {
            if (data == null) {
                return;
            }
            int offset = 0;
            for (int i = 0; i < Boxer.locked.length; i++) {
                if (Integer.parseInt(new String(data, offset, 1)) == 1) {
                    Boxer.locked[i] = true;
                } else {
                    Boxer.locked[i] = false;
                }
                offset++;
            }
            for (int i = 0; i < Boxer.ladder.length; i++) {
                Boxer.ladder[i] = Integer.parseInt(new String(data, offset, 2));
                offset += 2;
            }
            for (int i = 0; i < Boxer.ladder.length; i++) {
                Boxer.stats[i][0] = Integer.parseInt(new String(data, offset, 3));
                offset += 3;
                Boxer.stats[i][1] = Integer.parseInt(new String(data, offset, 3));
                offset += 3;
                Boxer.stats[i][2] = Integer.parseInt(new String(data, offset, 3));
                offset += 3;
            }
        } catch (Exception exception) {}
    }

    /**
     * Writes the career record in the layout loadGame reads; nothing is saved once the unlock
     * sequence has been used. Ten fighters give 10 + 20 + 90 = 120 bytes.
     */
    public static final void saveGame() {
        if (cheatUnlocked) {
            return;
        }
        try {
            RecordStore.deleteRecordStore("tysongame");
        } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
        } catch (RecordStoreException recordStoreException) {}
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysongame", true);
            String lockFlags = "";
            String ladderDigits = "";
            String statDigits = "";
            for (int i = 0; i < Boxer.locked.length; i++) {
                if (Boxer.locked[i]) {
                    lockFlags = lockFlags + "1";
                } else {
                    lockFlags = lockFlags + "0";
                }
                ladderDigits = ladderDigits + padNumber(Boxer.ladder[i], 2);
                statDigits = statDigits + padNumber(Boxer.stats[i][0], 3);
                statDigits = statDigits + padNumber(Boxer.stats[i][1], 3);
                statDigits = statDigits + padNumber(Boxer.stats[i][2], 3);
            }
            byte[] data = (lockFlags + ladderDigits + statDigits).getBytes();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            System.gc();
        } catch (Exception exception) {}
    }

    /**
     * Left-pads with zeros to the given width and keeps longer numbers whole; padNumber(7, 3)
     * gives 007.
     */
    public static final String padNumber(int value, int digits) {
        String str = Integer.toString(value);
        while (str.length() < digits) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Only sizes the array; loadSounds and playSound create the players.
     */
    public static final void createPlayers() {
        players = new Player[trackNames.length];
    }

    /**
     * Creates the effect players from index 1 on; track 0 is created on first play. An exception
     * stops the loop, and the remaining tracks are created later by playSound.
     */
    public final void loadSounds() {
        try {
            for (int i = 1; i < trackNames.length; i++) {
                players[i] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.loadBytes(trackNames[i] + ".mid")),
                        "audio/midi");
                players[i].realize();
            }
        } catch (IOException iOException) {
        } catch (MediaException mediaException) {}
    }

    /**
     * Only one track plays at a time: the current one is stopped first. Music (track 0) obeys
     * musicOn and all other tracks obey sfxOn.
     */
    public static final void playSound(int track) {
        stopSound();

        if (track < 0 || track >= trackNames.length) {
            return;
        }
        if (musicOn == 0 && track == 0) {
            return;
        }
        if (sfxOn == 0 && track != 0) {
            return;
        }
        if (players == null) {
            return;
        }

        if (players[track] == null) {
            try {
                players[track] = Manager.createPlayer(
                        new ByteArrayInputStream(ResourceLoader.loadBytes(trackNames[track] + ".mid")), "audio/midi");
                players[track].realize();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            } catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }

        if (players[track] == null) {
            return;
        }

        // A player left unrealized is realized before use.
        if (players[track].getState() == Player.UNREALIZED) {
            try {
                players[track].realize();
            } catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }

        // A track already playing is not restarted.
        if (players[track].getState() == Player.STARTED) {
            return;
        }

        // Set before starting so stopSound and closeSound act on this player even if start fails.
        currentTrack = track;

        try {
            if (players[track].getState() != Player.PREFETCHED) {
                players[track].prefetch();
                // A loop count of -1 makes the music repeat without end, while effects play once;
                // both are rewound to the start.
                players[track].setLoopCount((track == 0) ? -1 : 1);
                players[track].setMediaTime(0L);
            }
            players[track].start();
            soundError = false;
        } catch (MediaException mediaException) {
            soundError = true;
            errorTrack = track;
        }
    }

    /**
     * Stops and deallocates the current track but keeps its player for reuse.
     */
    public static final void stopSound() {
        if (players == null) {
            return;
        }
        if (currentTrack < 0 || currentTrack >= trackNames.length) {
            return;
        }
        if (players[currentTrack] == null) {
            return;
        }
        try {
            if (players[currentTrack] != null) {
                players[currentTrack].stop();
            }
            if (players[currentTrack] != null) {
                players[currentTrack].deallocate();
            }
        } catch (MediaException mediaException) {}
        System.gc();
    }

    /**
     * Like stopSound, but also closes the player and removes it from the array, so the next
     * playSound of that track builds a new one.
     */
    public static final void closeSound() {
        if (players == null) {
            return;
        }
        if (currentTrack < 0 || currentTrack >= trackNames.length) {
            return;
        }
        if (players[currentTrack] == null) {
            return;
        }
        try {
            if (players[currentTrack] != null) {
                players[currentTrack].stop();
            }
            if (players[currentTrack] != null) {
                players[currentTrack].deallocate();
            }
            if (players[currentTrack] != null) {
                players[currentTrack].close();
            }
            if (players[currentTrack] != null) {
                players[currentTrack] = null;
            }
        } catch (MediaException mediaException) {}
        System.gc();
    }
}
