package game;

import javax.microedition.lcdui.Graphics;

import font.BitmapFont;

/** Draws text with the game's bitmap font, centred on x with its top at y. */
public final class TextRenderer {
    /** GameView loads the font; GameMIDlet hands it on here. */
    static BitmapFont font;

    public static void drawText(Graphics g, String text, int x, int y, int colour) {
        font.drawString(g, text, x - font.stringWidth(text) / 2, y, colour);
    }
}
