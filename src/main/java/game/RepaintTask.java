package game;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/** Repaints the canvas on every tick; painting drives the game. */
final class RepaintTask extends TimerTask {
    private final Canvas canvas;

    RepaintTask(Canvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaint();
    }
}
