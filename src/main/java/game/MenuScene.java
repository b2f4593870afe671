/*
 * Draws and drives the three menus as one scene, taking the item list from screen. Up and down
 * wrap the highlight and confirm acts on it. Choices write the canvas's state and fields directly,
 * show hint alerts, and create a fresh country selector before submitting. The in-game menu paints
 * over the board; the others paint over the backdrop.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.GameUtil;

/**
 * The menus: screen 0 is the main menu, 99 the menu inside a game and 7 the one after the results
 * screen. -99 marks the help text, from which the intro screen returns to screen 0.
 */
final class MenuScene {
    private static final String[] MAIN = { "New Game", "Help", "Global Scorecard", "About", "Exit" };
    private static final String[] IN_GAME = { "Resume", "Main Menu" };
    private static final String[] AFTER_GAME = { "Submit Score", "Main Menu" };
    private static final int HINT_SECONDS = 8;

    private final GameCanvas canvas;
    int screen;
    private int selected;

    MenuScene(GameCanvas canvas, int screen) {
        this.canvas = canvas;
        this.screen = screen;
    }

    /**
     * Resetting the highlight keeps a shorter list from inheriting an index past its end.
     */
    void setScreen(int screen) {
        this.screen = screen;
        selected = 0;
        canvas.state = GameCanvas.ID_ST_MENU;
    }

    /**
     * Any screen other than 99 or 7, including 0 and -99, gets the main list.
     */
    private String[] items() {
        return screen == 99 ? IN_GAME : screen == 7 ? AFTER_GAME : MAIN;
    }

    void paint(Graphics g) {
        if (screen == 99) {
            canvas.board.paint(g);
        } else {
            canvas.drawBackground(g);
        }
        String[] items = items();
        for (int i = 0; i < items.length; i++) {
            TextRenderer.drawText(g, items[i], GameUtil.screenWidth / 2, 80 + i * 16,
                    i == selected ? GameUtil.labelColor : GameUtil.textColor);
        }
    }

    void keyPressed(int keyCode) {
        GameUtil engine = canvas.engine;
        int count = items().length;
        if (keyCode == engine.keyUp || keyCode == engine.keyUpAlt) {
            // Adding count first keeps the result non-negative: with two items, up from 0 gives 1.
            selected = (selected + count - 1) % count;
        } else if (keyCode == engine.keyDown || keyCode == engine.keyDownAlt) {
            selected = (selected + 1) % count;
        } else if (keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt) {
            select();
        }
    }

    private void select() {
        if (screen == 99) {
            if (selected == 0) {
                canvas.paused = false;
                canvas.state = GameCanvas.ID_ST_GAME;
            } else {
                // The main menu paints canvas.background, so the backdrop is loaded before
                // returning to it.
                canvas.background = GameUtil.loadImage("/mbg");
                setScreen(0);
            }
        } else if (screen == 7) {
            if (selected == 0) {
                // A new selector each time starts its highlight at the first country.
                canvas.showHint(7, canvas.levelScore, HINT_SECONDS);
                canvas.countrySelector = new CountrySelector(canvas);
                canvas.state = GameCanvas.ID_ST_SELECT_COUNTRY;
            } else {
                setScreen(0);
            }
        } else {
            switch (selected) {
                case 0:
                    canvas.showHint(10, 0, HINT_SECONDS);
                    canvas.state = GameCanvas.ID_INTRO;
                    break;
                case 1:
                    canvas.showHint(21, 0, HINT_SECONDS);
                    // Help reuses the intro state; this screen value is what tells it apart from
                    // New Game.
                    screen = -99;
                    canvas.state = GameCanvas.ID_INTRO;
                    break;
                case 2:
                    canvas.showHint(4, 0, HINT_SECONDS);
                    canvas.state = GameCanvas.ID_ST_LOADING_SCORE_CARD;
                    break;
                // About only shows its hint and leaves the canvas on the main menu.
                case 3:
                    canvas.showHint(5, 0, HINT_SECONDS);
                    break;
                default:
                    // The remaining item, Exit, ends the MIDlet.
                    canvas.midlet.notifyDestroyed();
                    break;
            }
        }
    }
}
