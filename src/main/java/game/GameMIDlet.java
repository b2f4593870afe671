package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import util.GameUtil;

/** The MIDlet the phone starts: it joins the engine, the canvas, the hints and the font. */
public final class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            GameUtil engine = new GameUtil();
            canvas = new GameCanvas(this, engine);
            canvas.setFullScreenMode(true);
            GameUtil.popUp = new DisplayManager(Display.getDisplay(this), canvas);
            TextRenderer.font = canvas.board.font;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
