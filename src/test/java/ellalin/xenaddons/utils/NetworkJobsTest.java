/*
 * Runs the host against a local HTTP server whose files answer the mod's web requests, and checks
 * three network jobs: item prices in tooltips, the update check that replaces the mod jar, and
 * Party Finder stats. A fresh server is started before each test and stopped after it, and
 * WebServer.options points the host at its port. Bazaar fetches are counted from the server's own
 * request log.
 */
package ellalin.xenaddons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import xenhost.HostRun;
import xenhost.WebServer;

class NetworkJobsTest {
    @TempDir
    Path gameDir;
    @TempDir
    Path web;
    /**
     * Started before and stopped after each test, so each test gets its own port.
     */
    private HttpServer server;

    @BeforeEach
    void serve() throws Exception {
        server = WebServer.start(web, 0);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private String run(String... lines) throws Exception {
        return HostRun.run(gameDir, WebServer.options(server.getAddress().getPort()), lines);
    }

    /**
     * Set by each runCountingBazaarRequests call, so it always holds the count from the latest
     * run.
     */
    private int bazaarRequests;

    /**
     * The web stand-in logs each request it answers on standard error; this counts those for the bazaar.
     */
    private String runCountingBazaarRequests(String... lines) throws Exception {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // The server runs in this JVM, so its request log reaches the swapped stream.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            return run(lines);
        } finally {
            // The finally block restores stderr and counts the requests even when the run throws.
            System.setErr(err);
            // The limit -1 keeps trailing empty pieces, so the count matches the number of
            // matches: a log of "x[web] GET /bazaar" splits into 2 pieces, giving 1.
            bazaarRequests = log.toString().split("\\[web\\] GET /bazaar", -1).length - 1;
        }
    }

    /**
     * The first tooltip starts the fetches and the wait lets them finish; then both items are
     * hovered, and the last tooltip is taken with key 340, Left Shift in GLFW, held down.
     */
    private static final String[] TOOLTIPS = {"join Tester",
            "item 0 wheat 1 NAME=§aEnchanted Wheat {\"ExtraAttributes\": {\"id\": \"ENCHANTED_WHEAT\"}}",
            "item 1 diamond_sword 1 NAME=§6Hyperion {\"ExtraAttributes\": {\"id\": \"HYPERION\"}}",
            "tooltip 0", "wait 1500", "tooltip 0", "tooltip 1", "keydown 340", "tooltip 0"};

    @Test
    void itemPricesComeFromTheServedAnswersAndABadAnswerLeavesNone() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Item Price\": {\"enabled\": true}}}");
        Files.writeString(web.resolve("bazaar"), "{\"products\": {\"ENCHANTED_WHEAT\": {\"quick_status\": {\"buyPrice\": 210.5, \"sellPrice\": 190.2},"
                + " \"buy_summary\": [{\"pricePerUnit\": 211.0}], \"sell_summary\": [{\"pricePerUnit\": 189.0}]}}}");
        Files.writeString(web.resolve("lowestbin"), "{\"auction\": {\"HYPERION\": 950000000}}");
        String out = runCountingBazaarRequests(TOOLTIPS);
        // Fetched once: within 5 minutes, filled caches are not fetched again.
        assertEquals(1, bazaarRequests);
        assertTrue(out.contains("[tooltip] §b§lBazaar Buy: §6211"), out);
        // 190 matches quick_status sellPrice 190.2, not the 189 of sell_summary.
        assertTrue(out.contains("[tooltip] §b§lBazaar Insta-Sell: §6190"), out);
        assertTrue(out.contains("[tooltip] §b§lLowest BIN: §6950M"), out);
        // Shift shows the price of a full stack of 64 for a single item.
        assertTrue(HostRun.inOrder(out, "[tooltip] §7[SHIFT show x64]", "[tooltip] §b§lBazaar Buy: §613.5K"), out);

        Files.writeString(web.resolve("bazaar"), "not json");
        Files.delete(web.resolve("lowestbin"));
        // Invalid JSON for the bazaar and no lowestbin file at all leave both caches empty.
        String bad = runCountingBazaarRequests(TOOLTIPS);
        // Empty caches are fetched again on a later tooltip.
        assertTrue(bazaarRequests >= 2, "bazaar requests: " + bazaarRequests);
        assertFalse(bad.contains("Bazaar Buy") || bad.contains("Lowest BIN"), bad);
        // A failed fetch does not stop the host from finishing normally.
        assertTrue(bad.contains("[host] stopped"), bad);
    }

    @Test
    void aNewerReleaseReplacesTheOldJarAndTheSameOrASuffixedOlderOneDoesNothing() throws Exception {
        Files.createDirectories(gameDir.resolve("mods"));
        Files.writeString(gameDir.resolve("mods/xenaddons-0.9.0.jar"), "old");
        Files.createDirectories(web.resolve("files"));
        Files.writeString(web.resolve("files/xenaddons-1.1.0.jar"), "new");
        String files = "\"files\": [{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/files/xenaddons-1.1.0.jar\", \"filename\": \"xenaddons-1.1.0.jar\"}]";
        Files.writeString(web.resolve("modrinth"), "[{\"version_number\": \"1.1.0\", \"version_type\": \"release\", \"loaders\": [\"fabric\"], " + files + "}]");
        // The running mod is 1.0.0, so the 1.1.0 release is newer; it is downloaded from this
        // server and the 0.9.0 jar is removed.
        String out = run("join Tester", "wait 1500", "tick");
        assertTrue(out.contains("Update available: v1.1.0"), out);
        assertEquals(List.of("xenaddons-1.1.0.jar"), Files.list(gameDir.resolve("mods")).map(p -> p.getFileName().toString()).toList());

        // 0.9.9+mc1.21.11 is older than the running 1.0.0 once its build suffix is not read as digits.
        Files.writeString(web.resolve("modrinth"), "[{\"version_number\": \"0.9.9+mc1.21.11\", \"version_type\": \"release\", \"loaders\": [\"fabric\"], " + files + "}]");
        String older = run("join Tester", "wait 1500", "tick");
        assertFalse(older.contains("Update available"), older);

        // A version equal to the running one prints the up-to-date line and leaves the mods folder
        // as it was.
        Files.writeString(web.resolve("modrinth"), "[{\"version_number\": \"1.0.0\", \"version_type\": \"release\", \"loaders\": [\"fabric\"], " + files + "}]");
        String same = run("join Tester", "wait 1500", "tick");
        assertTrue(same.contains("You are on the latest version (v1.0.0)"), same);
        assertEquals(List.of("xenaddons-1.1.0.jar"), Files.list(gameDir.resolve("mods")).map(p -> p.getFileName().toString()).toList());
    }

    @Test
    void partyFinderPrintsItsFailureLineForAnUnknownPlayer() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Better Party Finder\": {\"enabled\": true}}}");
        // No profile file is served for Nobody, so the lookup fails.
        String out = run("join Tester", "chat Party Finder > Nobody joined the dungeon group! (Mage Level 40)", "wait 1500", "tick");

        assertTrue(out.contains("PF Stats §8> §cFailed to fetch stats for §eNobody"), out);
    }

    @Test
    void partyFinderPrintsTheJoinedPlayersStatsFromTheirProfile() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Better Party Finder\": {\"enabled\": true}}}");
        Files.createDirectories(web.resolve("profile"));
        Files.createDirectories(web.resolve("stats"));
        Files.writeString(web.resolve("profile/Someone"), "{\"id\": \"0123456789abcdef0123456789abcdef\"}");
        // The stats file takes the dashed form of the undashed profile id, so the mod must
        // reformat the id between the two requests.
        Files.writeString(web.resolve("stats/01234567-89ab-cdef-0123-456789abcdef"), "{\"profiles\": [{\"selected\": true, \"members\": {"
                + "\"0123456789abcdef0123456789abcdef\": {\"dungeons\": {\"secrets\": 12345, \"selected_dungeon_class\": \"mage\","
                + " \"player_classes\": {\"mage\": {\"experience\": 100000000}}, \"dungeon_types\": {\"catacombs\": {\"experience\": 300000000,"
                + " \"tier_completions\": {\"7\": 120, \"total\": 500}, \"fastest_time_s_plus\": {\"7\": 305000}}}},"
                + " \"accessory_bag_storage\": {\"selected_power\": \"silky\", \"highest_magical_power\": 1400}}}}]}");
        // The longer wait covers two requests in a row, profile then stats.
        String out = run("join Tester", "chat Party Finder > Someone joined the dungeon group! (Mage Level 40)", "wait 2500", "tick");

        assertTrue(out.contains("§r§bSomeone's Dungeon Stats"), out);
        assertTrue(out.contains("§4Cata Level: §b47"), out);
        assertTrue(out.contains("§bSecrets: §d12345"), out);
        // The fastest S+ time of 305,000 ms is 305 s, shown as 5:05.
        assertTrue(out.contains("§aFloor Completions §7(F7): 5:05"), out);
        assertTrue(out.contains("Press to kick §bSomeone"), out);
    }
}
