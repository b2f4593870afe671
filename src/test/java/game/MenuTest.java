/*
 * Plays the start-up and main menu in a headless emulator pointed at no score server. The first
 * test waits through the title and info screens to the menu; the second reaches About, Help and
 * Exit by key taps, checking each hint's text and the state that follows.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void startFillsTheLoadingBarThenTheInfoScreenThenTheMenu() throws Exception {
        Phone phone = Phone.start(Phone.NO_SERVER);
        assertEquals(GameCanvas.ID_TITLE_SCREEN, phone.canvas.state);
        phone.waitFor("the info picture",
                () -> phone.canvas.state == GameCanvas.ID_ST_INFO && phone.canvas.board.winImage != null);
        phone.tap(Phone.FIRE);
        phone.waitFor("the main menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        assertEquals(0, phone.canvas.menu.screen);
        assertNotNull(phone.canvas.background);
    }

    @Test
    public void mainMenuShowsAboutAndHelpAndExits() throws Exception {
        Phone phone = Phone.atMenu();
        // Three downs from New Game reach About, which only shows a hint and stays on the menu.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertTrue(phone.dismissHint().startsWith("Did you know"));
        assertEquals(GameCanvas.ID_ST_MENU, phone.canvas.state);

        // Two ups go back to Help, whose intro screen returns to the main menu on fire.
        phone.tap(Phone.UP);
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        assertTrue(phone.dismissHint().startsWith("Use 4 & 6"));
        assertEquals(GameCanvas.ID_INTRO, phone.canvas.state);
        phone.tap(Phone.FIRE);
        phone.waitFor("the menu again", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        assertEquals(0, phone.canvas.menu.screen);

        // Up from New Game wraps to Exit, which ends the MIDlet.
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        phone.waitFor("the end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }
}
