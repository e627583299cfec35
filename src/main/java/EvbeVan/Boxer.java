package EvbeVan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fighter in the ring, and the roster: names, ladder, locks, stats and the weights of the
 * opponent's answers.
 */
public class Boxer {
    /** Id 0 is the player; 1..9 are the opponents, stronger as the id grows. */
    public static String[] names = {"Danny Kerr", "Al Brody", "Ray Munn", "Sid Kowal", "Vic Tarrant", "Hugo Bell",
            "Max Dorsey", "Carl Pike", "Leon Hart", "Otis Crane"};

    /** Boxer ids by ladder index; index 9 is first place. */
    public static final int[] defaultLadder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static int[] ladder = new int[10];

    public static boolean[] locked = {false, false, false, false, true, true, true, true, true, true};

    /** Power, stamina and defence of each id, each in 10..100. */
    public static final int[][] defaultStats = {{30, 30, 30}, {22, 26, 20}, {30, 28, 28}, {36, 34, 32},
            {44, 40, 40}, {52, 48, 46}, {60, 56, 54}, {68, 64, 62}, {78, 72, 70}, {88, 84, 80}};
    public static int[][] stats = new int[10][3];

    static {
        for (int i = 0; i < 10; i++) {
            ladder[i] = defaultLadder[i];
            stats[i][0] = defaultStats[i][0];
            stats[i][1] = defaultStats[i][1];
            stats[i][2] = defaultStats[i][2];
        }
    }

    /** The player's last step: 0 none, 1 left, 2 right, 3 up, 4 down. */
    public static int moveDirection;

    /**
     * One row for each thing the player does (0 still, 1..6 a punch, 7 block, 8..11 a step), with
     * the weights, out of 120, of the opponent's answers: 1..6 a punch, 8..11 a step, 0 and 7 none.
     */
    public static final int[][] responseWeights = {
            {10, 14, 14, 10, 10, 10, 10, 6, 8, 8, 6, 8},
            {6, 8, 8, 14, 14, 8, 8, 4, 16, 8, 10, 6},
            {6, 8, 8, 14, 14, 8, 8, 4, 8, 16, 10, 6},
            {6, 14, 14, 6, 6, 10, 10, 4, 10, 10, 16, 4},
            {6, 14, 14, 6, 6, 10, 10, 4, 10, 10, 16, 4},
            {6, 16, 16, 12, 12, 6, 6, 4, 4, 14, 10, 4},
            {6, 16, 16, 12, 12, 6, 6, 4, 14, 4, 10, 4},
            {20, 6, 6, 6, 6, 18, 18, 10, 8, 8, 6, 8},
            {8, 12, 12, 8, 8, 10, 10, 4, 20, 4, 6, 8},
            {8, 12, 12, 8, 8, 10, 10, 4, 4, 20, 6, 8},
            {8, 18, 18, 14, 14, 8, 8, 4, 6, 6, 10, 2},
            {8, 10, 10, 6, 6, 14, 14, 4, 6, 6, 4, 20}};

    /** Frames each action lasts before it returns to 2; 2 itself loops, and 0 holds. */
    private static final byte[] LENGTHS = {0, 0, 8, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0, 0, 8, 0, 32, 30};

    /** Added to a punch's power before the stats scale it. */
    private static final int HIT_BASE = 20;
    private static final int SPECIAL_POWER = 30;

    /** The sprite sheets of the coming bout: the player's, then the opponent's. */
    static Image[] sheets = new Image[2];

    public Point position;
    public int boxerId;
    public int health = 1000;
    public int knockdowns;
    public int power;
    public byte action = 2;
    public int frame;

    /** The cells in this boxer's sprite sheet: twelve poses, and any more are walking frames. */
    int cells;
    byte heldPunch;
    int stepFrames;
    int walkFrame;
    boolean walkingSideways;

    public Boxer(Point position, int cells) {
        this.position = position;
        this.cells = cells;
    }

    /**
     * Loads the sprites of the coming bout against opponent index + 1, and the knockout image,
     * under the loading banner.
     */
    public static void prepareOpponent(int index) {
        BoxingGame.showBannerOverlay();
        if (sheets[0] == null) {
            sheets[0] = ResourceLoader.loadImage("boxer0.png");
        }
        sheets[1] = ResourceLoader.loadImage("boxer" + (index + 1) + ".png");
        BoxingGame.kosImage = ResourceLoader.loadImage("kos.png");
        BoxingGame.hideBannerOverlay();
    }

    public void setAction(byte newAction) {
        action = newAction;
        frame = 0;
    }

    /** Shows the wind-up of a queued punch, held until the punch is thrown. */
    public void prepareAction(byte move) {
        heldPunch = move;
        setAction((byte) 15);
    }

    public void beginSpecial() {
        power = SPECIAL_POWER;
    }

    public void update() {
        if (stepFrames > 0) {
            stepFrames--;
        }
        int length = LENGTHS[action];
        if (length == 0) {
            return;
        }
        frame++;
        if (frame >= length) {
            if (action == 2) {
                frame = 0;
            } else {
                setAction((byte) 2);
            }
        }
    }

    /** Zone 0 is a straight, 1 and 2 the two sides; the punch's power is scaled by both boxers' stats. */
    public void takeHit(int zone, int punchPower, int attackerId) {
        health -= (HIT_BASE + punchPower) * (50 + stats[attackerId][0]) / (50 + stats[boxerId][2]);
        setAction((byte) (9 + zone));
    }

    public int getSpeed() {
        return 2 + stats[boxerId][1] / 25;
    }

    public void stepAnimation(boolean horizontal) {
        stepFrames = 2;
        walkFrame++;
        walkingSideways = horizontal;
    }

    private int pose() {
        switch (action) {
            case 3:
            case 4:
                return 2;
            case 5:
            case 6:
                return 3;
            case 7:
            case 8:
                return 4;
            case 9:
                return 5;
            case 10:
            case 11:
                return 6;
            case 12:
                return 7;
            case 13:
                return 8;
            case 14:
                return frame < 4 ? 8 : 0;
            case 15:
                return 9;
            case 16:
                return 10;
            case 17:
                return 11;
            default:
                if (stepFrames == 0) {
                    return 0;
                }
                if (cells <= 12) {
                    return 1;
                }
                // Sideways steps take the first half of the walking frames, other steps the rest.
                int half = (cells - 12) / 2;
                return walkingSideways ? 12 + walkFrame % half : 12 + half + walkFrame % (cells - 12 - half);
        }
    }

    /** Even punches are thrown with the other hand, so their poses are mirrored. */
    private boolean mirrored() {
        switch (action) {
            case 4:
            case 6:
            case 8:
            case 11:
                return true;
            case 15:
                return heldPunch % 2 == 0;
            case 16:
                return (frame >> 2) % 2 == 1;
            default:
                return false;
        }
    }

    public void draw(Graphics graphics) {
        Image sheet = sheets[boxerId == 0 ? 0 : 1];
        if (sheet == null) {
            return;
        }
        int width = sheet.getWidth() / cells;
        // The idle guard bobs one pixel on the second half of its loop.
        int bob = (action == 2 && frame >= 4) ? 1 : 0;
        // The game leaves its last clip behind (a pole's), so the sprite sets its own.
        graphics.setClip(position.x, position.y + bob, width, sheet.getHeight());
        graphics.drawRegion(sheet, pose() * width, 0, width, sheet.getHeight(),
                mirrored() ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, position.x, position.y + bob,
                Graphics.TOP | Graphics.LEFT);
    }
}
