package EvbeVan;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class DebugStates {
    static void shot(String name) throws Exception {
        int[] px = Game.screen();
        BufferedImage img = new BufferedImage(208, 208, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 208, 208, px, 0, 208);
        ImageIO.write(img, "png", new File("/tmp/shots/" + name + ".png"));
    }
    @Test
    public void shots() throws Exception {
        new File("/tmp/shots").mkdirs();
        Game.quickFight(1);
        Game.placeOpponent(0, -12);
        Game.sleep(100);
        shot("a_fight");
        Game.canvas.keyPressed(Game.RIGHT); Game.canvas.keyPressed('3');
        Game.sleep(500); shot("b_charge"); Game.canvas.keyReleased(Game.RIGHT);
        Game.canvas.opponentBoxer.health = 1; Game.canvas.opponentBoxer.knockdowns = 2;
        Game.knockDown(); Game.sleep(300); shot("c_count");
        Game.waitFor("ko", () -> BoxingGame.countdown > 11); Game.sleep(800); shot("d_ko");
        Game.waitForState(10); Game.sleep(200); shot("e_result");
        Game.press(Game.SELECT); Game.waitForState(2);
        BoxingGame.rounds = 3;
        Game.quickFight(2);
        BoxingGame.hitBalance = 30; BoxingGame.roundSecondsLeft = 0; Game.waitForState(10); Game.sleep(200); shot("f_round");
        for (int i = 0; i < 2; i++) { Game.press(Game.SELECT); Game.waitForState(9); BoxingGame.roundSecondsLeft = 0; Game.waitForState(10); }
        Game.sleep(200); shot("g_points");
        Game.press(Game.SELECT); Game.waitForState(2);
        Game.press(Game.DOWN, Game.SELECT); Game.waitForState(5);
        Game.press(Game.UP, Game.SELECT); Game.waitForState(6); Game.sleep(300); shot("h_trainfight");
        Game.press(Game.SELECT); Game.waitForState(21); shot("i_bagintro");
        Game.press(Game.SELECT); Game.waitForState(11); shot("j_bag0");
        Game.press(Game.SELECT); Game.sleep(1500); shot("k_bagshow");
        Game.press(Game.SOFT_RIGHT); Game.waitForState(22); Game.sleep(300); shot("l_bagpause");
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT); Game.sleep(500); shot("m_speedintro");
        Game.press(Game.SELECT); Game.sleep(2500); shot("n_speed");
        BoxingGame.roundSecondsLeft = 0; Game.waitFor("7", () -> BoxingGame.boxingPhase == 7); shot("o_timeup");
        Game.press(Game.SELECT); Game.waitForState(12); shot("p_spar");
        Game.press(Game.SELECT); Game.waitForState(9); BoxingGame.roundSecondsLeft = 0; Game.waitForState(13); Game.sleep(300); shot("q_boost");
        Game.press(Game.SELECT); Game.waitForState(30); Game.sleep(300); shot("r_boosted");
        Game.press(Game.SELECT); Game.waitForState(8); shot("s_intro");
    }
}
