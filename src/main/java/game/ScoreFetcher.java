/*
 * Fetches the scorecard on its own thread so the network wait does not hold up painting. It builds
 * the URL from the Score-URL property, adds the country and score when the game left a positive
 * score, reads the whole reply and parses it into a new ScorecardScreen, which is handed to
 * canvas.scorecard whatever the outcome.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the score server for the global scorecard, first submitting the game's score when there is
 * one, and hands the scorecard to the canvas.
 */
final class ScoreFetcher extends Thread {
    private final GameCanvas canvas;

    ScoreFetcher(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        ScorecardScreen card = new ScorecardScreen(canvas.engine);
        String url = canvas.midlet.getAppProperty("Score-URL");
        // At zero the plain URL only fetches the card without submitting.
        if (canvas.levelScore > 0) {
            url += "?country=" + canvas.countrySelector.country + "&score=" + canvas.levelScore;
        }
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                reply.write(read);
            }
            card.parse(new String(reply.toByteArray(), "UTF-8"));
        } catch (Exception ex) {
            System.out.println("ScoreFetcher " + url + ": " + ex);
            card.failed = true;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The card is published only after parsing or failure has been recorded.
        card.loaded = true;
        canvas.scorecard = card;
    }
}
