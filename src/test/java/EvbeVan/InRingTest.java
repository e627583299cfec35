package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: moving, punching, blocking, charging and the special in the ring, and the opponent's answers. */
public class InRingTest {
    /**
     * Places the opponent at (dx, dy) from the player and throws the punch on key until landed
     * holds: a hit the player takes drops the punch, so one throw may come to nothing. Returns the
     * opponent's x as placed for the last throw.
     */
    static int throwUntil(String what, int dx, int dy, char key, Game.Condition landed) {
        int[] placedX = new int[1];
        Game.waitFor(what, () -> {
            Game.placeOpponent(dx, dy);
            placedX[0] = Game.canvas.opponentBoxer.position.x;
            Game.press(key);
            Game.sleep(150);
            return landed.holds();
        });
        return placedX[0];
    }

    @BeforeClass
    public static void startBout() {
        Game.quickFight(1);
    }

    @Test
    public void playerAndOpponentFight() {
        BoxingGame game = Game.canvas;
        Boxer player = game.playerBoxer;
        Boxer opponent = game.opponentBoxer;

        // The opponent walks in; the player steps up; apart, a sideways step turns the ring.
        int opponentY = opponent.position.y;
        Game.waitFor("the opponent to walk in", () -> opponent.position.y > opponentY);
        int playerY = player.position.y;
        Game.hold(Game.UP, 300);
        assertTrue(player.position.y < playerY);
        Game.placeOpponent(60, -40);
        int angle = BoxingGame.angle;
        int playerX = player.position.x;
        Game.hold(Game.LEFT, 300);
        assertTrue(BoxingGame.angle != angle);
        assertEquals(playerX, player.position.x);

        // A straight lands at range and swings the balance the player's way.
        throwUntil("the straight to land", 0, -12, '1', () -> opponent.health < 1000);
        assertTrue(BoxingGame.hitBalance > 0);
        // A hook from 15 px knocks the opponent aside.
        Game.sleep(300);
        int health = opponent.health;
        int opponentX = throwUntil("the hook to land", 15, 0, '6', () -> opponent.health < health);
        assertTrue(opponent.position.x < opponentX);

        // 5 raises the guard, which drops after 800 ms.
        Game.press('5');
        assertEquals(12, player.action);
        Game.waitFor("the guard to drop", () -> player.action == 2);

        // Holding a direction with a punch queued charges it; letting go throws it harder. (Out
        // of the opponent's reach: a hit taken drops the charge.)
        Game.placeOpponent(80, -80);
        game.keyPressed(Game.RIGHT);
        game.keyPressed('3');
        game.keyReleased('3');
        Game.waitFor("a charge", () -> BoxingGame.moveCharge > 20);
        assertEquals(15, player.action);
        game.keyReleased(Game.RIGHT);
        Game.waitFor("the punch", () -> player.action == 5);
        assertTrue(player.power > 20);

        // Six hooks and uppercuts in a row stun the opponent; 2 then throws the special.
        // (The opponent's own punches may cut a run short, so the player keeps at it.)
        Game.sleep(400);
        throwUntil("the opponent stunned", 5, 0, '9', () -> opponent.action == 17);
        assertEquals(0, BoxingGame.comboCount);
        Game.press('2');
        assertEquals(16, player.action);
        Game.screen();

        // Close in, the opponent winds up and punches back.
        Game.waitFor("the opponent to hit back", () -> {
            Game.placeOpponent(0, -6);
            Game.sleep(100);
            return player.health < 1000;
        });
    }

    @Test
    public void aBoxerStepsOnlyInsideTheRing() {
        // The ring as a round starts it.
        BoxingGame.angle = 265;
        Game.sleep(200);
        Boxer boxer = new Boxer(new Point(0, 0), 12);
        boxer.boxerId = 2;
        // The ring's middle, with the offsets that moveBoxer adds to the position.
        boxer.position.x = BoxingGame.halfWidth - 21;
        boxer.position.y = 118 - 13;
        Game.canvas.moveBoxer(3, 0, boxer);
        assertEquals(BoxingGame.halfWidth - 18, boxer.position.x);
        // Beyond the ring's back edge.
        boxer.position.x = 100;
        boxer.position.y = 0;
        Game.canvas.moveBoxer(3, 0, boxer);
        assertEquals(100, boxer.position.x);
    }
}
