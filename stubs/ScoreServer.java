// Stand-in for the game's global scorecard server, for running and testing the game here; not the real server.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the submitted (country, score) entries in memory. Every request may submit one with
 * ?country=NAME&score=N and is answered with the best ten, best first, one "country TAB score"
 * line each. Start: java stubs/ScoreServer.java PORT
 */
public final class ScoreServer {
    private static final List<String[]> ENTRIES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server on port " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String country = null;
        String score = null;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("country")) {
                    country = kv[1];
                } else if (kv.length == 2 && kv[0].equals("score")) {
                    score = kv[1];
                }
            }
        }
        StringBuilder reply = new StringBuilder();
        synchronized (ENTRIES) {
            if (country != null && score != null && score.matches("\\d{1,9}")) {
                ENTRIES.add(new String[] { country, score });
                ENTRIES.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            }
            for (int i = 0; i < ENTRIES.size() && i < 10; i++) {
                reply.append(ENTRIES.get(i)[0]).append('\t').append(ENTRIES.get(i)[1]).append('\n');
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
