package game;

import javax.microedition.lcdui.Graphics;

import util.GameUtil;
import game2.GameScreen;

/**
 * Runs a game on the canvas: starts it, paints and updates it, counts its timer down once a
 * second of play, passes the keys on and hands over to the results screen when it ends.
 */
final class PauseMenu {
    /** Frames of the 60 ms repaint task in one second. */
    private static final int FRAMES_PER_SECOND = 1000 / 60;

    private final GameCanvas canvas;
    private int frames;

    PauseMenu(GameCanvas canvas) {
        this.canvas = canvas;
        reset();
    }

    void reset() {
        frames = 0;
        canvas.level.startGame();
    }

    void paint(Graphics g) {
        canvas.board.paint(g);
    }

    void update() {
        GameScreen level = canvas.level;
        level.update();
        frames = (frames + 1) % FRAMES_PER_SECOND;
        level.tickTimer(frames == 0);
        if (level.exitCode == -1) {
            canvas.background = GameUtil.loadImage("/mbg");
            canvas.board.badgeImage = GameUtil.loadImage("/total_Score");
            canvas.state = GameCanvas.ID_ST_LEVEL_PASSED;
        }
    }

    void keyPressed(int keyCode) {
        canvas.level.handleKey(keyCode);
    }

    /** Ends aiming or charging; a release after charging in play throws. */
    void keyReleased() {
        GameScreen level = canvas.level;
        if (level.direction == 1 && (level.mode == 1 || level.mode == 20)) {
            level.throwCount++;
            level.handleAction(2);
            level.setGirlState(2);
        }
        level.direction = 0;
    }
}
