/*
 * Checks once per game launch, on the first server join, whether a newer release of the mod exists
 * for the running game version, and if so downloads its jar into the mods folder. The join handler
 * sets a flag and hands checkNow to a virtual thread. That thread reads the installed version,
 * queries the versions API through fetchLatestCompatibleVersion, compares the two with
 * compareVersions and calls downloadLatestJar. Network and file work stays on that background
 * thread, while every chat message is queued to the client thread through runOnClientThread. A
 * Discord invite is queued at the end of each check, whatever the outcome.
 */
package ellalin.xenaddons.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

import ellalin.xenaddons.XenAddons;

public final class UpdateChecker {

    private static final String MODRINTH_PROJECT_SLUG = "xenaddons";
    private static final String MODRINTH_PROJECT_PAGE = "https://modrinth.com/mod/xenaddons";
    private static final String DISCORD_INVITE = "https://discord.com/invite/example";
    /**
     * The endpoint can be replaced with the xenaddons.url.modrinthVersions system property;
     * otherwise it is built from the project slug.
     */
    private static final String MODRINTH_VERSIONS_API = System.getProperty("xenaddons.url.modrinthVersions", "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_SLUG + "/version");

    /**
     * One client is shared by both requests, and the 5-second limit covers connecting only, not
     * reading the response.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * Set on the first join and never reset, so later joins in the same launch skip the check;
     * volatile makes the write visible to other threads.
     */
    private static volatile boolean checkedThisLaunch = false;

    /**
     * fileUrl and fileName may be null when the chosen version lists no usable file, and checkNow
     * and downloadLatestJar each handle that case.
     */
    private record VersionInfo(String versionNumber, String fileUrl, String fileName) { }

    private UpdateChecker() {
    }

    public static void init() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (checkedThisLaunch) {
                return;
            }

            // The flag is set before the background work starts, so a failed check is not retried
            // on a later join.
            checkedThisLaunch = true;

            ChatUtils.info("Checking for update...");

            // The HTTP calls block, so they run on a virtual thread instead of inside the join
            // callback.
            Thread.startVirtualThread(UpdateChecker::checkNow);
        });
    }

    private static void checkNow() {
        try {
            // If the mod container is missing, the version falls back to "0.0.0", which any
            // published release compares greater than.
            String currentVersion = FabricLoader.getInstance()
                    .getModContainer("xenaddons")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .orElse("0.0.0");

            VersionInfo latest = fetchLatestCompatibleVersion();
            // A null result covers every failure inside fetchLatestCompatibleVersion, including a
            // non-2xx status, malformed JSON or no matching entry.
            if (latest == null || latest.versionNumber == null || latest.versionNumber.isBlank()) {
                warning("Unable to check updates right now.");
                return;
            }

            // A negative result means the installed version is older; equal and newer both count
            // as up to date.
            int cmp = compareVersions(currentVersion, latest.versionNumber);

            if (cmp < 0) {
                warning("Update available: v" + latest.versionNumber + " (current: v" + currentVersion + ")");

                if (latest.fileUrl == null || latest.fileUrl.isBlank()) {
                    warning("Could not auto-download this update.");
                    info("Download manually: " + MODRINTH_PROJECT_PAGE);
                    return;
                }

                info("Downloading latest update...");
                boolean downloaded = downloadLatestJar(latest);
                if (downloaded) {
                    success("Update downloaded to mods folder. Restart Minecraft to apply.");
                } else {
                    warning("Auto-download failed.");
                    info("Download manually: " + MODRINTH_PROJECT_PAGE);
                }
            } else {
                success("No update available. You are on the latest version (v" + currentVersion + ").");
            }
        } catch (Exception e) {
            // Only unexpected errors reach this catch, because the fetch and download methods
            // catch their own.
            XenAddons.LOGGER.warn("Update check failed", e);
            warning("Unable to check updates right now.");
        } finally {
            // Placed in finally so the invite is queued after every outcome, including an
            // exception.
            discordInvite();
        }
    }

    private static VersionInfo fetchLatestCompatibleVersion() {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(MODRINTH_VERSIONS_API))
                    .header("User-Agent", "XenAddons/" + getFriendlyVersion())
                    .GET()
                    .build();

            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status outside 200–299 is treated as no result.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return null;
            }

            JsonElement root = JsonParser.parseString(response.body());
            if (!root.isJsonArray()) {
                return null;
            }

            String gameVersion = FabricLoader.getInstance()
                    .getModContainer("minecraft")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .orElse("");

            // The first entry that passes every filter is returned as the latest, so the result
            // follows the order of the array in the response.
            for (JsonElement el : root.getAsJsonArray()) {
                if (!el.isJsonObject()) {
                    continue;
                }

                JsonObject obj = el.getAsJsonObject();
                if (!obj.has("version_number")) {
                    continue;
                }

                // An entry without version_type is accepted, and one with any other type is
                // skipped. A non-string value throws, and the outer catch returns null.
                if (obj.has("version_type") && !"release".equalsIgnoreCase(obj.get("version_type").getAsString())) {
                    continue;
                }

                // Unlike the game-version check, a missing or non-array loaders field rejects the
                // entry.
                boolean loaderOk = false;
                if (obj.has("loaders") && obj.get("loaders").isJsonArray()) {
                    for (JsonElement loader : obj.getAsJsonArray("loaders")) {
                        if (loader.isJsonPrimitive() && "fabric".equalsIgnoreCase(loader.getAsString())) {
                            loaderOk = true;
                            break;
                        }
                    }
                }
                if (!loaderOk) {
                    continue;
                }

                // This filter is skipped when the running game version is unknown or the entry has
                // no game_versions array, so such entries pass.
                if (!gameVersion.isBlank() && obj.has("game_versions") && obj.get("game_versions").isJsonArray()) {
                    boolean gameOk = false;
                    for (JsonElement gv : obj.getAsJsonArray("game_versions")) {
                        if (gv.isJsonPrimitive() && gameVersion.equals(gv.getAsString())) {
                            gameOk = true;
                            break;
                        }
                    }
                    if (!gameOk) {
                        continue;
                    }
                }

                String versionNumber = obj.get("version_number").getAsString();

                String fileUrl = null;
                String fileName = null;
                if (obj.has("files") && obj.get("files").isJsonArray() && !obj.getAsJsonArray("files").isEmpty()) {
                    // Fields are read from each file object in turn, and the loop stops once both
                    // are set; a later object can replace a value taken from an earlier one.
                    for (JsonElement fe : obj.getAsJsonArray("files")) {
                        if (!fe.isJsonObject()) {
                            continue;
                        }
                        JsonObject f = fe.getAsJsonObject();
                        if (f.has("url") && f.get("url").isJsonPrimitive()) {
                            fileUrl = f.get("url").getAsString();
                        }
                        if (f.has("filename") && f.get("filename").isJsonPrimitive()) {
                            fileName = f.get("filename").getAsString();
                        }
                        if (fileUrl != null && fileName != null) {
                            break;
                        }
                    }
                }

                return new VersionInfo(versionNumber, fileUrl, fileName);
            }

            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean downloadLatestJar(VersionInfo latest) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(latest.fileUrl))
                    .header("User-Agent", "XenAddons/" + getFriendlyVersion())
                    .GET()
                    .build();

            HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return false;
            }

            Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");
            Files.createDirectories(modsDir);

            String safeName = latest.fileName;
            // For example, a filename of "../other.jar" resolves outside mods, so the default
            // "xenaddons-<version>.jar" name is used instead.
            if (safeName == null || safeName.isBlank() || !safeName.toLowerCase(Locale.ROOT).endsWith(".jar")
                    || !isDirectChild(modsDir, safeName)) {
                safeName = "xenaddons-" + latest.versionNumber + ".jar";
            }
            // The fallback name is checked again because the version number comes from the
            // response and could contain path separators.
            if (!isDirectChild(modsDir, safeName)) {
                return false;
            }

            Path target = modsDir.resolve(safeName);
            // The ".download" suffix keeps the partly written file out of the "*.jar" scan below
            // and leaves any existing jar untouched until the move.
            Path temp = modsDir.resolve(safeName + ".download");
            Files.write(temp, response.body());
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);

            // Other XenAddons jars in the mods folder are deleted. One that cannot be (the running
            // jar is locked on some systems) takes the new jar out again and fails the update, so
            // the next start does not find two copies.
            try (var stream = Files.newDirectoryStream(modsDir, "*.jar")) {
                for (Path jar : stream) {
                    String name = jar.getFileName().toString().toLowerCase(Locale.ROOT);
                    // Matching is a case-insensitive substring test on the file name, and the
                    // just-written target is skipped.
                    if (!name.contains("xenaddons") || jar.equals(target)) {
                        continue;
                    }
                    try {
                        Files.deleteIfExists(jar);
                    } catch (Exception e) {
                        Files.deleteIfExists(target);
                        throw e;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to auto-download update", e);
            return false;
        }
    }

    /**
     * Resolves name under dir and accepts it only when its parent is exactly dir after
     * normalizing. "a.jar" passes, while "sub/a.jar", "../a.jar" and an empty name (which resolves
     * to dir itself) fail.
     */
    private static boolean isDirectChild(Path dir, String name) {
        try {
            Path base = dir.toAbsolutePath().normalize();
            Path resolved = base.resolve(name).normalize();
            return base.equals(resolved.getParent());
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Used only for the User-Agent header, and gives "unknown" when the container is missing.
     */
    private static String getFriendlyVersion() {
        return FabricLoader.getInstance()
                .getModContainer("xenaddons")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    /**
     * Compares numeric parts left to right, padding the shorter list with zeros. For example,
     * "1.10" against "1.9" gives 10 > 9, so the result is positive; "1.2" against "1.2.0" gives 0.
     */
    private static int compareVersions(String a, String b) {
        String[] ap = normalizeVersion(a).split("\\.");
        String[] bp = normalizeVersion(b).split("\\.");

        int len = Math.max(ap.length, bp.length);
        for (int i = 0; i < len; i++) {
            int ai = i < ap.length ? parseIntSafe(ap[i]) : 0;
            int bi = i < bp.length ? parseIntSafe(bp[i]) : 0;
            if (ai != bi) {
                return Integer.compare(ai, bi);
            }
        }
        return 0;
    }

    /**
     * Empty, non-numeric and out-of-range parts count as 0, so "1..2" compares as 1.0.2.
     */
    private static int parseIntSafe(String part) {
        try {
            return Integer.parseInt(part);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String normalizeVersion(String v) {
        if (v == null) {
            return "0";
        }
        // The leading number only: "v1.2.3+mc1.21.11" gives "1.2.3", so a build suffix adds no parts.
        String cleaned = v.toLowerCase(Locale.ROOT)
                .replaceFirst("^[^0-9]*", "").replaceFirst("[^0-9.].*$", "");
        // A string with no leading digits, such as "beta", becomes "0".
        return cleaned.isBlank() ? "0" : cleaned;
    }

    /**
     * Each of these helpers queues its chat call on the client thread, since they are called from
     * the background check.
     */
    private static void info(String message) {
        runOnClientThread(() -> ChatUtils.info(message));
    }

    private static void success(String message) {
        runOnClientThread(() -> ChatUtils.success(message));
    }

    private static void warning(String message) {
        runOnClientThread(() -> ChatUtils.warning(message));
    }

    private static void discordInvite() {
        runOnClientThread(() -> {
            Minecraft client = Minecraft.getInstance();
            // The player can be gone by the time this runs, for example after leaving the world,
            // and then nothing is sent.
            if (client == null || client.player == null) {
                return;
            }

            // Section-sign codes color the prefix, while the link is styled through the Style API.
            MutableComponent message = Component.literal("§8[§6XenAddons§8] §eJoin the Discord: ");
            MutableComponent link = Component.literal("CLICK TO JOIN");
            link.setStyle(link.getStyle()
                    .withColor(ChatFormatting.YELLOW)
                    .withBold(true)
                    .withUnderlined(false)
                    .withClickEvent(new ClickEvent.OpenUrl(URI.create(DISCORD_INVITE)))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal("§e" + DISCORD_INVITE)))
            );

            message.append(link);
            client.player.sendSystemMessage(message);
        });
    }

    /**
     * execute hands the task to the client thread; when there is no client instance, the message
     * is dropped.
     */
    private static void runOnClientThread(Runnable runnable) {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.execute(runnable);
        }
    }
}
