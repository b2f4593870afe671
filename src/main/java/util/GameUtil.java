package util;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import game.DisplayManager;

/**
 * Screen size, colours, keys, images, trigonometry and the miss sound shared by the game. The
 * sizes are those of the N60 screen that the resources are drawn for.
 */
public final class GameUtil {
    public static final int screenWidth = 176;
    public static final int screenHeight = 208;

    /** Indexes into the colour pairs that GameView loads the font with. */
    public static final int textColor = 0;
    public static final int labelColor = 1;

    public static final Random random = new Random();

    /** Shows the hints; GameMIDlet creates it. */
    public static DisplayManager popUp;

    public int keyUp = Canvas.KEY_NUM2;
    public int keyDown = Canvas.KEY_NUM8;
    public int keyLeft = Canvas.KEY_NUM4;
    public int keyRight = Canvas.KEY_NUM6;
    public int keyFire = Canvas.KEY_NUM5;
    public int keyUpAlt = -1;
    public int keyDownAlt = -2;
    public int keyLeftAlt = -3;
    public int keyRightAlt = -4;
    public int keyFireAlt = -5;
    public int keySoftLeft = -6;
    public int keySoftRight = -7;
    public int confirmKey = keyFireAlt;
    public int confirmKeyAlt = keyFire;
    public int menuKey = keySoftLeft;
    public int menuKeyAlt = Canvas.KEY_STAR;
    public int pauseKey = keySoftRight;
    public int pauseKeyAlt = Canvas.KEY_POUND;

    /** 1 turns the sound on; GameCanvas sets it between startup() and loadStartupData(). */
    public int startupMode;
    private Player player;
    private byte[] sequence;

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name + ".png");
        } catch (Exception ex) {
            System.out.println("loadImage " + name + ": " + ex);
            return null;
        }
    }

    /** Whole degrees in, fixed point out with 256 = 1.0. */
    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 256);
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 256);
    }

    /** Makes the tone player for the miss sound; an emulator without one leaves it null. */
    public void startup() {
        try {
            player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadStartupData() {
        if (startupMode == 1) {
            // A short falling tone: G then C, at a fast tempo.
            sequence = new byte[] { ToneControl.VERSION, 1, ToneControl.TEMPO, 60,
                    (byte) (ToneControl.C4 + 7), 8, ToneControl.C4, 8 };
        }
    }

    public void applyStartupData() {
        try {
            if (player != null && sequence != null) {
                player.realize();
                ((ToneControl) player.getControl("ToneControl")).setSequence(sequence);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void finishStartup() {
        try {
            if (player != null) {
                player.prefetch();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Sounds the miss when the sound is on: the player, or the last note on the tone device. */
    public void playMiss() {
        try {
            if (sequence == null) {
                return;
            }
            if (player != null) {
                player.start();
            } else {
                Manager.playTone(ToneControl.C4, 250, 80);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
