/*
 * Checks the level's rules one at a time on a fresh game in the emulator: the timer tick, key
 * handling per mode, the bounds of charging and aiming, which key releases throw, and centred text
 * drawing. The emulator starts once for the class with no score server. Before each test a new
 * engine and canvas start a game. Each test then sets the level's public fields, calls one method
 * and asserts on fields, reading some by name through Phone.field.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game2.GameScreen;
import util.GameUtil;

/** The rules the jobs rest on, on a game of their own in the started emulator. */
public class RulesTest {
    /**
     * Rebuilt by newGame before every test, so no test sees another's level state.
     */
    private GameUtil engine;
    private GameCanvas canvas;
    private GameScreen level;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Phone.start(Phone.NO_SERVER);
    }

    @Before
    public void newGame() {
        engine = new GameUtil();
        canvas = new GameCanvas(null, engine);
        canvas.startGame();
        // Read only after startGame, because the level is taken from the started canvas.
        level = canvas.level;
    }

    @Test
    public void theTimerRunsOnlyInPlayAndLosesAtZeroOutsideTheBonusRound() {
        level.mode = 1;
        level.timer = 2;
        // With false passed, mode 1 leaves the timer at 2.
        level.tickTimer(false);
        assertEquals(2, level.timer);
        // Modes 30, 31, 4 and -12 keep the timer still even when ticking is asked for.
        for (int frozen : new int[] { 30, 31, 4, -12 }) {
            level.mode = frozen;
            level.tickTimer(true);
            assertEquals(2, level.timer);
        }
        level.mode = 20;
        level.tickTimer(true);
        assertEquals(1, level.timer);
        // In mode 1 the tick from 1 to 0 also switches the mode to -12.
        level.mode = 1;
        level.tickTimer(true);
        assertEquals(0, level.timer);
        assertEquals(-12, level.mode);

        // In mode 20 reaching zero leaves the mode at 20, unlike mode 1 above.
        level.mode = 20;
        level.timer = 1;
        level.tickTimer(true);
        assertEquals(20, level.mode);
    }

    @Test
    public void keysActByMode() {
        // In mode 1 each key sets a direction: up 0, left 2, keyRightAlt 3, fire 1.
        level.mode = 1;
        level.handleKey(engine.keyUp);
        assertEquals(0, level.direction);
        level.handleKey(engine.keyLeft);
        assertEquals(2, level.direction);
        level.handleKey(engine.keyRightAlt);
        assertEquals(3, level.direction);
        level.handleKey(engine.keyFire);
        assertEquals(1, level.direction);

        // Mode 9 ignores fire, and soft right moves it to mode 8.
        level.mode = 9;
        level.handleKey(engine.keyFire);
        assertEquals(9, level.mode);
        level.handleKey(engine.keySoftRight);
        assertEquals(8, level.mode);

        // Mode 11 sets exitCode instead: up gives 1, keyFireAlt gives -1.
        level.mode = 11;
        level.handleKey(engine.keyUp);
        assertEquals(1, level.exitCode);
        level.handleKey(engine.keyFireAlt);
        assertEquals(-1, level.exitCode);

        level.mode = 31;
        level.handleKey(engine.keyUp);
        assertEquals(31, level.mode);
        level.mode = 30;
        level.handleKey(engine.keyUp);
        assertEquals(2, level.mode);
    }

    @Test
    public void chargingAndAimingStopAtTheirBounds() throws Exception {
        level.mode = 1;
        level.direction = 1;
        // These assertions need the loops to run long enough to reach each bound from the starting
        // values.
        for (int i = 0; i < 30; i++) {
            level.update();
        }
        assertEquals(100, Phone.field(level, "power"));
        level.direction = 2;
        for (int i = 0; i < 40; i++) {
            level.update();
        }
        assertEquals(87, Phone.field(level, "angle"));
        level.direction = 3;
        for (int i = 0; i < 40; i++) {
            level.update();
        }
        assertEquals(3, Phone.field(level, "angle"));
    }

    @Test
    public void onlyAReleaseAfterChargingInPlayThrows() {
        // Outside play, releasing fire throws nothing but still clears the direction to 0.
        level.mode = 9;
        level.direction = 1;
        canvas.keyReleased(engine.keyFire);
        assertEquals(0, level.throwCount);
        assertEquals(0, level.direction);

        level.mode = 1;
        level.direction = 2;
        canvas.keyReleased(engine.keyLeft);
        assertEquals(0, level.throwCount);

        // Only a release while direction is 1 in mode 1 counts a throw and puts banana and girl in
        // state 2.
        level.direction = 1;
        canvas.keyReleased(engine.keyFire);
        assertEquals(1, level.throwCount);
        assertEquals(2, level.banana.getState());
        assertEquals(2, level.girl.getState());
    }

    @Test
    public void textIsCentredInTheColourOfItsPair() {
        Image image = Image.createImage(40, 10);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 10);
        // "AB" covers 12 pixels, so centring on x 20 fills x 14 to 25 of row 4 in the label colour
        // and leaves the rest black; the mask drops the alpha byte.
        TextRenderer.drawText(g, "AB", 20, 1, GameUtil.labelColor);
        int[] row = new int[40];
        image.getRGB(row, 0, 40, 0, 4, 40, 1);
        for (int x = 0; x < 40; x++) {
            assertEquals("x " + x, x >= 14 && x < 26 ? 0xDDC12E : 0, row[x] & 0xFFFFFF);
        }
    }
}
