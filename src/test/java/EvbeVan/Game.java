package EvbeVan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, inside the test's JVM, and plays it by
 * key presses on its canvas.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    public static BoxingGame canvas;

    /** Starts the game once per JVM and waits for its canvas. */
    public static BoxingGame start() {
        if (canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "208", "208", "--propertiesjad",
                    "target/BoxingGame.jad", "--appclassloader", "system", "EvbeVan.EvbeVan"});
            waitFor("the canvas", () -> BoxingGame.midlet != null && BoxingGame.midlet.canvas != null);
            canvas = BoxingGame.midlet.canvas;
        }
        return canvas;
    }

    /** Starts the game and selects through the splash and the title to the main menu. */
    public static BoxingGame toMainMenu() {
        start();
        waitFor("the main menu", () -> {
            if (BoxingGame.state == 2) {
                return true;
            }
            press(SELECT);
            return false;
        });
        return canvas;
    }

    /** From the main menu, picks fighter id on the quick-fight wheel and starts the bout. */
    public static void quickFight(int id) {
        toMainMenu();
        press(SELECT);
        waitForState(4);
        for (int i = 1; i < id; i++) {
            press(RIGHT);
        }
        press(SELECT);
        waitForState(8);
        press(SELECT);
        waitForState(9);
    }

    /** From the main menu, opens the career ladder and picks the fighter directly above the player. */
    public static void pickFighterAbove() {
        press(DOWN, SELECT);
        waitForState(5);
        press(UP, SELECT);
        waitForState(6);
    }

    /** Puts the opponent at an offset from the player, within reach of a punch. */
    public static void placeOpponent(int dx, int dy) {
        canvas.opponentBoxer.position.x = canvas.playerBoxer.position.x + dx;
        canvas.opponentBoxer.position.y = canvas.playerBoxer.position.y + dy;
    }

    /** Lands straights until the opponent goes down. */
    public static void knockDown() {
        waitFor("a knockdown", () -> {
            if (BoxingGame.state != 23) {
                placeOpponent(0, -10);
                press('1');
            }
            return BoxingGame.state == 23;
        });
    }

    /** Floors an opponent who already went down twice: the count runs out and the bout ends. */
    public static void knockOut() {
        canvas.opponentBoxer.knockdowns = 2;
        canvas.opponentBoxer.health = 1;
        knockDown();
        waitForState(10);
    }

    public static void press(int key) {
        canvas.keyPressed(key);
        // Waits until the game has taken the key (a frame may be slow while a sound fails to open),
        // or a second at most.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end && (key < 0 ? BaseCanvas.keyState : BaseCanvas.lastKey) != 0) {
            sleep(10);
        }
        sleep(70);
        canvas.keyReleased(key);
        sleep(70);
    }

    public static void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Holds a key down for a while, as a player holds an arrow. */
    public static void hold(int key, long millis) {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
        sleep(80);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + BoxingGame.state + ")");
            }
            sleep(50);
        }
    }

    public static void waitForState(int state) {
        waitFor("state " + state, () -> BoxingGame.state == state);
    }

    /** Paints the current screen into an image of the phone's size, as the display would. */
    public static int[] screen() {
        Image image = Image.createImage(208, 208);
        Graphics graphics = image.getGraphics();
        canvas.paint(graphics);
        int[] pixels = new int[208 * 208];
        image.getRGB(pixels, 0, 208, 0, 0, 208, 208);
        return pixels;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            throw new RuntimeException(exception);
        }
    }
}
