/*
 * Runs the game in the emulator against a local score server started from stubs/ScoreServer.java
 * on a free port. One server process serves the whole class and is destroyed afterwards, so
 * entries from every test and from the start-up check add up. submit sends a score in the query
 * string and reads the reply to its end. The tests drive the phone with key taps and waitFor. They
 * check the scorecard's rows, its scroll and return, where a submitted score ranks, and the failed
 * flag when no server is set.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Against the score server stand-in of stubs/, started on a free port of this machine. */
public class ScorecardTest {
    private static Process server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://localhost:" + port + "/scores";
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Launches the single-file source with the java launcher of the running JDK, and the
        // server's output goes to the test log.
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
        // Polls up to 100 times, 200 ms apart. The first submit that succeeds proves the server is
        // up and leaves a Chile entry of 900 plus the attempt index. If every try fails, the
        // method returns normally.
        for (int i = 0; i < 100; i++) {
            try {
                submit("Chile", 900 + i);
                return;
            } catch (Exception notYet) {
                Thread.sleep(200);
            }
        }
    }

    private static void submit(String country, int score) throws Exception {
        try (InputStream in = new URL(url + "?country=" + country + "&score=" + score).openStream()) {
            while (in.read() != -1) {
                continue;
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static Phone openScorecard(Phone phone) throws Exception {
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertTrue(phone.dismissHint().startsWith("Retrieval"));
        phone.waitFor("the scorecard", () -> phone.canvas.state == GameCanvas.ID_SCORECARD_SCREEN);
        return phone;
    }

    @Test
    public void theScorecardShowsTheServersRowsScrollsAndReturns() throws Exception {
        // Adds ten Peru rows from 100 to 1000. The server replies with at most ten rows, so
        // exactly ten come back whatever else it holds.
        for (int i = 1; i <= 10; i++) {
            submit("Peru", i * 100);
        }
        Phone phone = openScorecard(Phone.atMenu(url));
        ScorecardScreen card = phone.canvas.scorecard;
        assertEquals(10, card.rows.size());
        for (int i = 1; i < 10; i++) {
            // Column 1 holds the score as text, and each row must be at least the next one.
            int above = Integer.parseInt(((String[]) card.rows.elementAt(i - 1))[1]);
            assertTrue(above >= Integer.parseInt(((String[]) card.rows.elementAt(i))[1]));
        }
        phone.tap(Phone.DOWN);
        phone.waitFor("the scroll", () -> card.top == 1);
        phone.tap(Phone.FIRE);
        phone.waitFor("the main menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        assertEquals(0, phone.canvas.menu.screen);
    }

    @Test
    public void aSubmittedScoreComesBackInItsRank() throws Exception {
        // Timer 1 ends the round on its next tick. 99990 is above every other score submitted in
        // this class, so the submitted entry is expected first.
        Phone phone = Phone.inRound(url);
        phone.level().score = 99990;
        phone.level().timer = 1;
        phone.waitFor("the results", () -> phone.canvas.state == GameCanvas.ID_ST_LEVEL_PASSED);
        phone.tap(Phone.FIRE);
        // Fire from the results leads to menu screen 7. The hint is dismissed, and Down then Fire
        // submit and open the scorecard.
        phone.waitFor("the submit menu", () -> phone.canvas.menu.screen == 7);
        phone.tap(Phone.FIRE);
        assertTrue(phone.dismissHint().startsWith("Submit your score"));
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        phone.waitFor("the scorecard", () -> phone.canvas.state == GameCanvas.ID_SCORECARD_SCREEN);
        String[] first = (String[]) phone.canvas.scorecard.rows.elementAt(0);
        assertEquals("Brazil", first[0]);
        assertEquals("99990", first[1]);
    }

    @Test
    public void withTheServerDownTheScorecardSaysSoAndReturns() throws Exception {
        // With no server, the scorecard opens with failed set, and Fire still returns to the menu.
        Phone phone = openScorecard(Phone.atMenu(Phone.NO_SERVER));
        assertTrue(phone.canvas.scorecard.failed);
        phone.tap(Phone.FIRE);
        phone.waitFor("the main menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
    }
}
