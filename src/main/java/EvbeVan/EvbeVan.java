package EvbeVan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It builds the game canvas once, shows it and runs its loop on
 * a thread of its own.
 */
public class EvbeVan extends MIDlet {
    public BoxingGame canvas;

    protected void startApp() {
        // A later startApp, after a pause, only shows the canvas again.
        if (canvas == null) {
            BoxingGame game = new BoxingGame(this);
            game.init();
            canvas = game;
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
            return;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
