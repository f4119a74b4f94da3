/*
 * Runs the mod in a separate host process whose Spotify queries are answered by the stub scripts,
 * with cover art served from a local HTTP server, and checks the drawn overlay, the cover cache
 * and the commands that control clicks send. Each test writes a now-playing line and any web
 * answers, then calls run, which starts the server, fills in its port, launches the host with a
 * chosen os.name and stops the server. The host's printed output is searched for draw and texture
 * lines, and the stubs' .commands file shows what a click sent.
 */
package ellalin.xenaddons.features.impl.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import xenhost.HostRun;
import xenhost.WebServer;

/**
 * The Spotify host is stood in for by the pgrep, osascript and powershell scripts of stubs/bin,
 * answering from a now-playing file; os.name names macOS or Windows for the mod while LWJGL still
 * loads its Linux natives.
 */
class SpotifyOverlayTest {
    /**
     * Holds the host's config, the now-playing file, the commands file and the spotify-cache
     * directory.
     */
    @TempDir
    Path gameDir;
    /**
     * Served by WebServer, each file answering one request; tests must write their answers before
     * run starts the host.
     */
    @TempDir
    Path web;

    /**
     * Uses the macOS form of the now-playing line and its AppleScript commands.
     */
    private String run(Path nowPlaying, String... lines) throws Exception {
        return run("Linux-mac", nowPlaying, lines);
    }

    /**
     * The server listens on port 0, so the system picks a free port, and cover URLs can only be
     * written once it is known; the finally block stops the server even when the host run throws.
     */
    private String run(String osName, Path nowPlaying, String... lines) throws Exception {
        HttpServer server = WebServer.start(web, 0);
        try {
            // Both directories are created first so that Files.list below does not fail when a
            // test wrote no iTunes answer.
            Files.createDirectories(web.resolve("oembed"));
            Files.createDirectories(web.resolve("itunes"));
            // Answers the oEmbed lookup for track abc123, the URL in the first test's now-playing
            // line, with a thumbnail on this server.
            Files.writeString(web.resolve("oembed/url_https_3A_2F_2Fopen.spotify.com_2Ftrack_2Fabc123"),
                    "{\"thumbnail_url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/img/cover.png\"}");
            // iTunes answers are written with a PORT placeholder, which becomes the real port
            // here.
            for (Path answer : Files.list(web.resolve("itunes")).toList()) {
                Files.writeString(answer, Files.readString(answer).replace("PORT", String.valueOf(server.getAddress().getPort())));
            }
            // A new list is made so the os.name option can be appended to the server options.
            List<String> options = new ArrayList<>(WebServer.options(server.getAddress().getPort()));
            options.add("-Dos.name=" + osName);
            // stubs/bin comes first on PATH so its scripts shadow any real pgrep, osascript or
            // powershell, and XENHOST_NOW_PLAYING tells them which file to read and where the
            // .commands file goes.
            return HostRun.run(gameDir, options, Map.of("PATH", Path.of("stubs/bin").toAbsolutePath() + ":" + System.getenv("PATH"),
                    "XENHOST_NOW_PLAYING", nowPlaying.toString()), lines);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void thePlayingTrackIsDrawnWithItsCoverAndAControlClickSendsItsCommand() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Spotify Overlay\": {\"enabled\": true}}}");
        Files.createDirectories(web.resolve("img"));
        Files.copy(Path.of("src/main/resources/assets/xenaddons/textures/gui/buttons.png"), web.resolve("img/cover.png"));
        Path nowPlaying = gameDir.resolve("now-playing.txt");
        Files.writeString(nowPlaying, "Playing\u001FSome Artist\u001FSome Song\u001F\u001Fhttps://open.spotify.com/track/abc123\u001F42\u001F180000\n");

        // Each wait and tick gives a background job time to finish: the first reads the status,
        // the second loads the cover; screen chat then frees the mouse so the press at 420,125
        // reaches a control.
        String out = run(nowPlaying, "join Tester", "hud", "wait 1500", "tick", "hud", "wait 1500", "tick", "hud", "screen chat",
                "mouse 420 125", "press 0", "wait 500");

        assertTrue(out.contains("[draw text] \"Some Artist - Some Song\""), out);
        assertTrue(out.contains("[draw text] \"Playing\""), out);
        // Only the prefix is checked, so any shown time from 0:40 to 0:49 passes.
        assertTrue(out.contains("[draw text] \"0:4"), out);
        assertTrue(out.contains("[texture] xenaddons:spotify/cover_"), out);
        // Exactly one cover file is cached for the one track.
        assertEquals(1, Files.list(gameDir.resolve("xenaddons/spotify-cache")).count());
        // The control icons are SVGs rasterised into textures.
        assertTrue(out.contains("[texture] xenaddons:spotify/icon_"), out);
        // Equality proves the click hit the previous-track control and that a single command was
        // sent.
        assertEquals("tell application \"Spotify\" to previous track\n", Files.readString(Path.of(nowPlaying + ".commands")));
    }

    @Test
    void onWindowsACoverLargerThanThePipeIsDrawnWithTheTrackAndAControlClickReachesPowerShell() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Spotify Overlay\": {\"enabled\": true}}}");
        // Random pixels from a fixed seed barely compress, so the PNG stays large and the test
        // gives the same result on every run.
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 200 * 200; i++) noise.setRGB(i % 200, i / 200, random.nextInt());
        Path cover = gameDir.resolve("cover.png");
        javax.imageio.ImageIO.write(noise, "png", cover.toFile());
        // The test relies on the cover file being over 64 KiB.
        assertTrue(Files.size(cover) > 64 * 1024);
        Path nowPlaying = gameDir.resolve("now-playing.txt");
        // The Windows line has a different field order and gives a local cover path rather than a
        // track URL.
        Files.writeString(nowPlaying, "Spotify.exe\u001FSome Artist\u001FSome Song\u001FPlaying\u001F42\u001F180\u001F" + cover + "\n");

        String out = run("Linux-win", nowPlaying, "join Tester", "hud", "wait 1500", "tick", "hud", "wait 1500", "tick", "hud", "screen chat",
                "mouse 420 125", "press 0", "wait 1000");

        assertTrue(out.contains("[draw text] \"Some Artist - Some Song\""), out);
        assertTrue(out.contains("[texture] xenaddons:spotify/cover_"), out);
        assertTrue(Files.readString(Path.of(nowPlaying + ".commands")).contains("$s.TrySkipPreviousAsync()"));
    }

    @Test
    void betterDisplayDrawsGlassOverTheCapturedWorldAndDistanceFieldText() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Spotify Overlay\": {\"enabled\": true, \"settings\": {\"Better Display\": true}}}}");
        Path nowPlaying = gameDir.resolve("now-playing.txt");
        // The URL field is empty, so no cover is fetched and only the glass and text are checked.
        Files.writeString(nowPlaying, "Playing\u001FSome Artist\u001FSome Song\u001F\u001F\u001F42\u001F180000\n");
        // The world step comes before hud so a captured frame exists for the glass to sample.
        String out = run(nowPlaying, "join Tester", "hud", "wait 1500", "tick", "world", "hud");

        assertTrue(out.contains("[draw element] xenaddons:pipeline/music_liquid_glass at 320,84 size 200x48 sampling the capture"), out);
        assertTrue(out.contains("[draw texture] xenaddons:music/font_atlas at 368,90 scale 0.25 size 48x48 from 144,144 color #FFFFFFFF"
                + " through xenaddons:pipeline/music_msdf_text"), out);
        // Better Display replaces plain text with distance-field text drawn from the font atlas.
        assertFalse(out.contains("[draw text] \"Some Artist"), out);
    }

    @Test
    void nothingIsDrawnWhileSpotifyIsClosed() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Spotify Overlay\": {\"enabled\": true}}}");
        // absent.txt is never created, so the stubs report nothing playing.
        String out = run(gameDir.resolve("absent.txt"), "join Tester", "hud", "wait 1500", "tick", "hud");

        assertFalse(out.contains("Some Artist"), out);
        // 320,84 is where the overlay panel sits, as the glass element in the Better Display test
        // shows.
        assertFalse(out.contains("[draw fill] at 320,84"), out);
    }

    @Test
    void withoutAnOEmbedAnswerTheCoverComesFromITunesAndTheCacheKeepsTheTenNewest() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Spotify Overlay\": {\"enabled\": true}}}");
        // Only a 600x600bb file is served, so the cover texture shows that the mod requested that
        // size rather than the 100x100bb URL in the answer.
        Files.createDirectories(web.resolve("img/600x600bb"));
        Files.copy(Path.of("src/main/resources/assets/xenaddons/textures/gui/buttons.png"), web.resolve("img/600x600bb/cover.png"));
        Files.createDirectories(web.resolve("itunes"));
        Files.writeString(web.resolve("itunes/media_music_entity_song_limit_1_term_Other_Artist_Other_Song"),
                "{\"results\": [{\"artworkUrl100\": \"http://127.0.0.1:PORT/img/100x100bb/cover.png\"}]}");
        Path cache = Files.createDirectories(gameDir.resolve("xenaddons/spotify-cache"));
        // Twelve old files with modification times 1,000,000 + i ms, so old0 is the oldest; with
        // the new cover there are 13, and keeping ten drops old0, old1 and old2.
        for (int i = 0; i < 12; i++) {
            Files.writeString(cache.resolve("old" + i + ".png"), "old").toFile().setLastModified(1_000_000L + i);
        }
        Path nowPlaying = gameDir.resolve("now-playing.txt");
        Files.writeString(nowPlaying, "Playing\u001FOther Artist\u001FOther Song\u001F\u001Fhttps://open.spotify.com/track/zzz\u001F1\u001F180000\n");

        String out = run(nowPlaying, "join Tester", "hud", "wait 1500", "tick", "hud", "wait 1500", "tick", "hud");
        assertTrue(out.contains("[texture] xenaddons:spotify/cover_"), out);
        List<String> kept = Files.list(cache).map(p -> p.getFileName().toString()).sorted().toList();
        assertEquals(10, kept.size(), kept.toString());
        assertFalse(kept.contains("old0.png") || kept.contains("old1.png") || kept.contains("old2.png"), kept.toString());
    }
}
