// Stand-in for the online music service at http://api.example/onlineservice/ (the app's music list
// and its tracks): serves the list JSON and short sine-tone tracks made with the machine's ffmpeg,
// on loopback. Requests reach it as an HTTP proxy: run the app with -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>. Start: java stubs/example/api/OnlineMusicServer.java [port] [dir]
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OnlineMusicServer {

    /** name, label, tone in Hz, seconds. Each track is a sine of its own pitch. */
    public static final String[][] TRACKS = {
            {"Happy Sine", "Happy", "440", "4"},
            {"Sad Sine", "Sad", "330", "8"},
            {"Dramatic Sine", "Dramatic", "550", "3"},
            {"Romantic Sine", "Romantic", "660", "5"},
            {"Bright Sine", "Bright", "880", "4"},
            {"Bright Morning", "Bright", "990", "2"},
    };

    public static String fileName(String[] track) {
        return track[0].replace(' ', '_') + ".m4a";
    }

    /** Makes the missing tracks in dir and serves them on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port, final File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        for (String[] track : TRACKS) {
            File file = new File(dir, fileName(track));
            if (!file.exists()) {
                Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                        "-i", "sine=frequency=" + track[2] + ":duration=" + track[3] + ":sample_rate=44100",
                        "-ac", "2", "-c:a", "aac", "-b:a", "64k", file.getPath()).inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IOException("ffmpeg failed for " + file);
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/onlineservice/onlinemusic", exchange -> {
            StringBuilder json = new StringBuilder("{\"success\":true,\"message\":\"\",\"data\":[");
            for (int i = 0; i < TRACKS.length; i++) {
                String[] t = TRACKS[i];
                File file = new File(dir, fileName(t));
                json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(t[0])
                        .append("\",\"author\":\"ffmpeg\",\"label\":\"").append(t[1])
                        .append("\",\"size\":\"").append((file.length() + 1023) / 1024).append(" KB")
                        .append("\",\"url\":\"http://api.example/onlineservice/music/").append(fileName(t)).append("\"}");
            }
            reply(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/onlineservice/music/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                reply(exchange, 200, "audio/mp4", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/online-music");
        HttpServer server = start(port, dir);
        System.out.println("online music server on 127.0.0.1:" + server.getAddress().getPort() + ", tracks in " + dir);
    }
}
