package EvbeVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: splash frames, loading, the title sliding in, then the main menu over the turning ring. */
public class StartTest {
    @Test
    public void splashLoadingTitleThenMainMenu() {
        Game.start();
        assertEquals(0, BoxingGame.state);
        assertEquals(0, BoxingGame.frameIndex);
        Game.press(Game.SELECT);
        assertEquals(1, BoxingGame.frameIndex);
        Game.press(Game.SELECT);

        // State 17 shows the loading banner while loadResources runs, then the title slides in.
        Game.waitForState(1);
        assertNotNull(BoxingGame.barImage);
        assertTrue(BoxingGame.slideX > 0);
        Game.waitFor("the title in place", () -> BoxingGame.slideX == 0 && BoxingGame.slideY == 0);

        Game.press(Game.SELECT);
        Game.waitForState(2);
        assertEquals("Quick fight", BoxingGame.strings[BoxingGame.mainMenu[0]]);
        int angle = BoxingGame.angle;
        Game.sleep(300);
        assertTrue("the ring turns", BoxingGame.angle != angle);
    }
}
