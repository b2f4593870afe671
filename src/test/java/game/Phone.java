package game;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game2.GameScreen;
import util.GameUtil;

/** The game started in MicroEmulator's headless mode from the JAD, played through its keys. */
final class Phone {
    static final int FIRE = -5, UP = -1, DOWN = -2, SOFT_RIGHT = -7, MENU = -6, AIM_UP = '4', AIM_DOWN = '6';

    /** A port of this machine where nothing listens. */
    static final String NO_SERVER = "http://localhost:1/scores";

    final GameMIDlet midlet;
    final GameCanvas canvas;
    private final DisplayAccess display;

    private Phone(GameMIDlet midlet) {
        this.midlet = midlet;
        this.canvas = midlet.canvas;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the game with the JAD's Score-URL pointing at the given address. */
    static Phone start(String scoreUrl) throws Exception {
        String jad = new String(Files.readAllBytes(new File("banana.jad").toPath()), StandardCharsets.UTF_8);
        File file = File.createTempFile("banana", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad.replaceAll("Score-URL: .*", "Score-URL: " + scoreUrl));
        }
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.GameMIDlet",
                "--propertiesjad", file.getPath() });
        return new Phone((GameMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and waits through the title and info screens into the main menu. */
    static Phone atMenu(String scoreUrl) throws Exception {
        Phone phone = start(scoreUrl);
        phone.waitFor("the info screen", () -> phone.canvas.state == GameCanvas.ID_ST_INFO);
        phone.tap(FIRE);
        phone.waitFor("the main menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        return phone;
    }

    /** From the main menu: New Game, its story, the intro screen, the skipped intro scene, the round. */
    static Phone inRound(String scoreUrl) throws Exception {
        Phone phone = atMenu(scoreUrl);
        phone.tap(FIRE);
        phone.dismissHint();
        phone.waitFor("the intro screen", () -> phone.canvas.state == GameCanvas.ID_INTRO);
        phone.tap(FIRE);
        phone.waitFor("the intro scene", () -> phone.level().mode == 9);
        phone.tap(SOFT_RIGHT);
        phone.waitFor("the first round", () -> phone.level().mode == 1);
        return phone;
    }

    static Phone atMenu() throws Exception {
        return atMenu(NO_SERVER);
    }

    static Phone inRound() throws Exception {
        return inRound(NO_SERVER);
    }

    GameScreen level() {
        return canvas.level;
    }

    void press(int key) {
        display.keyPressed(key);
    }

    void release(int key) {
        display.keyReleased(key);
    }

    void tap(int key) {
        press(key);
        release(key);
    }

    /** Waits for the hint, returns its text and dismisses it as the player does. */
    String dismissHint() throws Exception {
        waitFor("a hint", () -> display.getCurrent() instanceof Alert);
        Displayable alert = display.getCurrent();
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("the game after the hint", () -> display.getCurrent() == canvas);
        return ((Alert) alert).getString();
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    int field(String name) throws Exception {
        return field(level(), name);
    }

    /** Reads one of GameScreen's own fields, such as the aim's angle and power. */
    static int field(GameScreen level, String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(level);
    }

    /** Holds a key until the named value reaches the target, then lets go. */
    void hold(int key, String name, int target, boolean up) throws Exception {
        press(key);
        waitFor(name + " " + target, () -> up ? field(name) >= target : field(name) <= target);
        release(key);
    }

    /** Aims at the monkey as a player would by eye, charges and throws; false when no throw hits. */
    boolean throwAtMonkey() throws Exception {
        for (int power = 100; power >= 10; power -= 5) {
            for (int angle = 3; angle < 90; angle += 3) {
                if (hits(angle, power) && hits(angle, Math.min(100, power + 5))) {
                    while (field("angle") != angle) {
                        boolean up = field("angle") < angle;
                        hold(up ? AIM_UP : AIM_DOWN, "angle", angle, up);
                    }
                    hold(FIRE, "power", power, true);
                    return true;
                }
            }
        }
        return false;
    }

    /** Follows the banana's flight as GameScreen moves it, a step at a time. */
    private boolean hits(int angle, int power) {
        GameScreen level = level();
        int velX = power * GameUtil.cos(angle) / 10;
        int velY = -power * GameUtil.sin(angle) / 10;
        int x = level.girl.getX() + 25;
        int y = level.girl.getY() - 35;
        int ropeX = level.rope.getX() - 5;
        int ropeY = level.rope.getY() + ((level.rope.getFrame() / 2) << 3);
        while (x <= GameUtil.screenWidth + 8 && y <= GameUtil.screenHeight) {
            if (ropeY + 8 >= y && ropeY <= y + 8 && ropeX + 8 >= x - 8 && ropeX <= x) {
                return true;
            }
            y += (velY + 75) / 100;
            velY += 150;
            x += (velX - 80) / 100;
        }
        return false;
    }
}
