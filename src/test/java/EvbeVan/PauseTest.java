package EvbeVan;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job: hiding the canvas pauses the game; Resume returns to the screen that was paused. */
public class PauseTest {
    @Test
    public void hidingTheCanvasPausesAndResumeReturns() {
        Game.toMainMenu();
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForState(3);

        Display.getDisplay(BoxingGame.midlet).setCurrent(new Form("Call"));
        Game.waitForState(33);
        Display.getDisplay(BoxingGame.midlet).setCurrent(BoxingGame.midlet.canvas);
        Game.sleep(300);
        assertEquals(33, BoxingGame.state);

        Game.press(Game.SOFT_RIGHT);
        Game.waitForState(3);
        // Back from the options still leads to the main menu, as before the pause.
        Game.press(Game.SOFT_LEFT);
        Game.waitForState(2);
    }
}
