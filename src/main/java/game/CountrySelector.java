/*
 * Lets the player pick the country a score is submitted under. paint shows a seven-row window of
 * the fixed list around the highlight, and keyPressed moves the highlight with wrap-around or, on
 * confirm, stores the country, which ScoreFetcher reads, and switches the canvas to loading the
 * scorecard.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.GameUtil;

/** The list of countries a score is submitted for. */
final class CountrySelector {
    private static final String[] COUNTRIES = { "Australia", "Brazil", "Canada", "China", "France",
            "Germany", "India", "Indonesia", "Italy", "Japan", "Malaysia", "Mexico", "Philippines",
            "Russia", "Singapore", "Spain", "Thailand", "UK", "USA" };
    private static final int VISIBLE = 7;

    private final GameCanvas canvas;
    private int selected;
    /** The country chosen with confirm. */
    String country;

    CountrySelector(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void paint(Graphics g) {
        TextRenderer.drawText(g, "Select Country", GameUtil.screenWidth / 2, 40, GameUtil.labelColor);
        // Centres the highlight in the window but clamps the window to the list: with 19 countries
        // and 7 rows, selected 1 gives top 0 and selected 18 gives top 12.
        int top = Math.max(0, Math.min(selected - VISIBLE / 2, COUNTRIES.length - VISIBLE));
        for (int i = top; i < top + VISIBLE; i++) {
            TextRenderer.drawText(g, COUNTRIES[i], GameUtil.screenWidth / 2, 60 + (i - top) * 14,
                    i == selected ? GameUtil.labelColor : GameUtil.textColor);
        }
    }

    void keyPressed(int keyCode) {
        GameUtil engine = canvas.engine;
        if (keyCode == engine.keyUp || keyCode == engine.keyUpAlt) {
            // Adding the length before subtracting keeps the index non-negative, so up from the
            // first country wraps to the last.
            selected = (selected + COUNTRIES.length - 1) % COUNTRIES.length;
        } else if (keyCode == engine.keyDown || keyCode == engine.keyDownAlt) {
            selected = (selected + 1) % COUNTRIES.length;
        } else if (keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt) {
            country = COUNTRIES[selected];
            canvas.state = GameCanvas.ID_ST_LOADING_SCORE_CARD;
        }
    }
}
