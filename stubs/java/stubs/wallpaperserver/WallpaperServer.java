// Stand-in for the wallpaper server, which is not rebuilt: on 127.0.0.1 it serves the catalogue that
// the app fetches from its wallpaper_catalogue_url string, built from a folder of files, and the files.
package stubs.wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * GET /catalogue answers {"uri": "http://127.0.0.1:port/", "videoData": [...], "imageData": [...]}.
 * Every file directly in the folder is an entry ("id", "path", "thumb"), numbered from 1 in name
 * order: ".mp4" files are videos, ".jpg", ".jpeg", ".png" and ".webp" files are images, except
 * NAME_thumb.jpg, which is the thumbnail of NAME.* (an entry without one is its own thumbnail).
 * GET /FILE answers a file of the folder; anything else is 404.
 */
public class WallpaperServer {

    public static final String CATALOGUE_PATH = "/catalogue";

    /** Usage: WallpaperServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Wallpaper server on http://127.0.0.1:" + server.getAddress().getPort() + CATALOGUE_PATH);
    }

    /** Starts serving folder on 127.0.0.1:port; stop it with {@code stop(0)}. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "wallpaper-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> handle(exchange, folder, server.getAddress().getPort()));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, int port) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(CATALOGUE_PATH)) {
            send(exchange, 200, "application/json", catalogue(folder, port).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring(1));
        if (path.lastIndexOf('/') == 0 && file.isFile()) {
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String catalogue(File folder, int port) {
        String[] names = folder.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        StringBuilder videos = new StringBuilder();
        StringBuilder images = new StringBuilder();
        int id = 0;
        for (String name : names) {
            int dot = name.lastIndexOf('.');
            String base = dot < 0 ? name : name.substring(0, dot);
            String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
            boolean video = ext.equals(".mp4");
            boolean image = Arrays.asList(".jpg", ".jpeg", ".png", ".webp").contains(ext) && !base.endsWith("_thumb");
            if (!video && !image) {
                continue;
            }
            String thumb = new File(folder, base + "_thumb.jpg").isFile() ? base + "_thumb.jpg" : name;
            StringBuilder list = video ? videos : images;
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(++id)
                    .append(",\"path\":\"").append(name)
                    .append("\",\"thumb\":\"").append(thumb).append("\"}");
        }
        return "{\"uri\":\"http://127.0.0.1:" + port + "/\",\"videoData\":[" + videos + "],\"imageData\":[" + images + "]}";
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".webp")) return "image/webp";
        return "image/jpeg";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
