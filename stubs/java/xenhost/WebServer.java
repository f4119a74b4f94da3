// Stand-in for the remote services the mod calls (Hypixel, item pricing, Modrinth, profile look-ups,
// dungeon stats, Spotify and iTunes cover look-ups): answers from files in a folder.
package xenhost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves FOLDER on 127.0.0.1: a GET of /a/b is answered with the file FOLDER/a/b, and a GET of
 * /a/b?QUERY with FOLDER/a/b/QUERY, each character of the query other than a letter, digit, '.',
 * '-' or '_' written as '_'. A missing file answers 404. Run as
 * {@code java -cp ... xenhost.WebServer FOLDER [PORT]}; it prints the JVM options that point the
 * mod's URL properties at it, each service under its own path (see {@link #options}).
 */
public final class WebServer {
    private WebServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]).toAbsolutePath(), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(String.join(" ", options(server.getAddress().getPort())));
        System.out.flush();
    }

    /**
     * Bazaar at /bazaar, lowest BIN at /lowestbin, SkyBlock items at /items, Modrinth versions at
     * /modrinth, profile look-ups at /profile/NAME and /mojang/NAME, dungeon stats at /stats/UUID,
     * Spotify oEmbed at /oembed and iTunes search at /itunes.
     */
    public static java.util.List<String> options(int port) {
        String web = "http://127.0.0.1:" + port;
        return java.util.List.of("-Dxenaddons.url.bazaar=" + web + "/bazaar", "-Dxenaddons.url.lowestBin=" + web + "/lowestbin",
                "-Dxenaddons.url.hypixelItems=" + web + "/items", "-Dxenaddons.url.modrinthVersions=" + web + "/modrinth",
                "-Dxenaddons.url.profileLookup=" + web + "/profile/", "-Dxenaddons.url.mojangProfiles=" + web + "/mojang/",
                "-Dxenaddons.url.dungeonStats=" + web + "/stats/", "-Dxenaddons.url.spotifyOembed=" + web + "/oembed",
                "-Dxenaddons.url.itunesSearch=" + web + "/itunes");
    }

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Path file = folder.resolve(uri.getRawPath().substring(1)).normalize();
            if (uri.getRawQuery() != null) file = file.resolve(uri.getRawQuery().replaceAll("[^A-Za-z0-9._-]", "_"));
            byte[] body = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            System.err.println("[web] " + exchange.getRequestMethod() + " " + uri + (body == null ? " 404" : " 200"));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = Files.probeContentType(file);
                exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
