package font;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from a glyph strip: one row of equal cells holding the printable ASCII characters
 * 32 to 126. Each colour pair gives one recoloured copy of the strip: light pixels take the first
 * colour, dark ones the second.
 */
public final class BitmapFont {
    private static final int FIRST = 32;
    private static final int COUNT = 95;

    private final Image[] strips;
    private final int cellWidth;
    private final int cellHeight;

    private BitmapFont(Image[] strips, int cellWidth, int cellHeight) {
        this.strips = strips;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public static BitmapFont load(String path, int[][] colours) throws IOException {
        Image source = Image.createImage(path);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        Image[] strips = new Image[colours.length];
        int[] recoloured = new int[pixels.length];
        for (int c = 0; c < colours.length; c++) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                if ((p >>> 24) == 0) {
                    recoloured[i] = 0;
                } else {
                    int light = ((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF);
                    recoloured[i] = 0xFF000000 | colours[c][light >= 384 ? 0 : 1];
                }
            }
            strips[c] = Image.createRGBImage(recoloured, width, height, true);
        }
        return new BitmapFont(strips, width / COUNT, height);
    }

    /** Draws text in the given colour with its top left corner at x, y. */
    public void drawString(Graphics g, String text, int x, int y, int colour) {
        for (int i = 0; i < text.length(); i++) {
            int cell = text.charAt(i) - FIRST;
            if (cell >= 0 && cell < COUNT) {
                g.drawRegion(strips[colour], cell * cellWidth, 0, cellWidth, cellHeight,
                        Sprite.TRANS_NONE, x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public int stringWidth(String text) {
        return text.length() * cellWidth;
    }
}
