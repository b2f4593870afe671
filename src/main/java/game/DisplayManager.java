package game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Shows a hint as an alert over the game, then returns to it. */
public final class DisplayManager {
    private final Display display;
    private final Displayable next;

    DisplayManager(Display display, Displayable next) {
        this.display = display;
        this.next = next;
    }

    public void show(String text, int seconds) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        alert.setTimeout(seconds * 1000);
        display.setCurrent(alert, next);
    }
}
