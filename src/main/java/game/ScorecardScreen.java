/*
 * Holds the scorecard that ScoreFetcher fills. parse splits the reply into rows, paint draws a
 * seven-row window starting at top, or a message when failed is set, and keyPressed scrolls that
 * window within the rows. loaded and failed are set by the fetcher thread before the card reaches
 * the canvas.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import util.GameUtil;

/** The global scorecard: ranked rows of country and score, scrolled with up and down. */
final class ScorecardScreen {
    private static final int VISIBLE = 7;

    private final GameUtil engine;
    /** Rows of { country, score }, best first. */
    final Vector rows = new Vector();
    boolean loaded;
    boolean failed;
    int top;

    ScorecardScreen(GameUtil engine) {
        this.engine = engine;
    }

    /** Reads the server's reply: one "country TAB score" line a row. */
    void parse(String reply) {
        int start = 0;
        while (start < reply.length()) {
            // The last line may have no newline, so it runs to the end of the reply.
            int end = reply.indexOf('\n', start);
            if (end < 0) {
                end = reply.length();
            }
            String line = reply.substring(start, end).trim();
            int tab = line.indexOf('\t');
            // Lines with no tab, or with the tab first and so no country, are skipped; blank lines
            // trim to empty and drop out here too.
            if (tab > 0) {
                rows.addElement(new String[] { line.substring(0, tab), line.substring(tab + 1) });
            }
            start = end + 1;
        }
    }

    void paint(Graphics g) {
        TextRenderer.drawText(g, "Global Scorecard", GameUtil.screenWidth / 2, 30, GameUtil.labelColor);
        if (failed) {
            TextRenderer.drawText(g, "Could not fetch", GameUtil.screenWidth / 2, 80, GameUtil.textColor);
            TextRenderer.drawText(g, "the scorecard", GameUtil.screenWidth / 2, 92, GameUtil.textColor);
            return;
        }
        for (int i = top; i < rows.size() && i < top + VISIBLE; i++) {
            String[] row = (String[]) rows.elementAt(i);
            int y = 50 + (i - top) * 14;
            // Ranks are 1-based positions in the order the server sent.
            TextRenderer.drawText(g, "" + (i + 1), 16, y, GameUtil.labelColor);
            TextRenderer.drawText(g, row[0], GameUtil.screenWidth / 2 - 10, y, GameUtil.textColor);
            TextRenderer.drawText(g, row[1], GameUtil.screenWidth - 28, y, GameUtil.textColor);
        }
    }

    void keyPressed(int keyCode) {
        if ((keyCode == engine.keyUp || keyCode == engine.keyUpAlt) && top > 0) {
            top--;
        } else if ((keyCode == engine.keyDown || keyCode == engine.keyDownAlt)
                && top + VISIBLE < rows.size()) {
            top++;
        }
    }
}
