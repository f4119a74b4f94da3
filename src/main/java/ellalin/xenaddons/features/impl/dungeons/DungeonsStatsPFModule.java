/*
 * Listens to incoming game and chat messages, strips colour codes, and reacts to Party Finder
 * announcements. Depending on the two settings, it replaces join, class-change, queue and de-list
 * announcements with compact clickable versions. For joins by other players, it also fetches the
 * joiner's dungeon stats on a virtual thread. The fetch path runs as follows: resolve the name to
 * a UUID through two lookup endpoints, download the profile JSON, flatten the selected profile's
 * member data into one normalized object, then decode base64 gzip NBT inventory blobs to spot key
 * items before printing a block of chat lines. Three static concurrent maps are shared by every
 * call: cached UUIDs, cached normalized stats and the last join time per name. All chat output is
 * handed to the client thread through execute.
 */
package ellalin.xenaddons.features.impl.dungeons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.ChatUtils;

/**
 * The module instance only holds the two toggles. The work happens in static methods reached from
 * the chat listeners, which fetch the current instance from the module manager on each message.
 */
public class DungeonsStatsPFModule extends ellalin.xenaddons.features.Module {
    /**
     * Floor for the footer dash count in getStatsLineWidth. A five-letter name gives 5 + 16 + 2 =
     * 23 characters, so the width stays at 36.
     */
    private static final int MIN_STATS_LINE_WIDTH = 36;

    /**
     * Matches the section sign plus one colour or format code in either case. Removing these first
     * lets the Party Finder patterns match plain text.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("§[0-9A-FK-ORa-fk-or]");
    /**
     * Group 1 is everything before "joined", which may include a rank prefix. Group 2 is the class
     * word and group 3 the level digits. The whole cleaned line must match, so extra trailing text
     * makes it fall through.
     */
    private static final Pattern PF_JOIN_PATTERN = Pattern.compile(
            "^Party Finder\\s*>\\s*(.+?)\\s+joined the dungeon group!\\s*\\((\\w+) Level (\\d+)\\)$"
    );
    /**
     * Same shape as the join pattern, with the same three groups, for the message sent when a
     * party member changes class.
     */
    private static final Pattern PF_CLASS_CHANGE_PATTERN = Pattern.compile(
            "^Party Finder\\s*>\\s*(.+?)\\s+set their class to\\s+(\\w+) Level (\\d+)!$"
    );
    /**
     * extractPlayerName keeps the last match of this. For "[MVP+] Someone" both "MVP" and
     * "Someone" match, because '+' and brackets are excluded, so "Someone" is returned.
     */
    private static final Pattern MINECRAFT_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{2,16}");
    /**
     * Applied after dashes are removed and the text is lower-cased, so it validates the
     * 32-hex-digit compact form only.
     */
    private static final Pattern COMPACT_UUID_PATTERN = Pattern.compile("^[0-9a-fA-F]{32}$");

    /**
     * Base address for the profile request, overridable with a JVM system property.
     * getDungeonStats appends the dashed UUID directly.
     */
    private static final String ODIN_HYPIXEL_API = System.getProperty("xenaddons.url.dungeonStats", "https://api.odtheking.com/hypixel/get/");
    /**
     * One shared client with a five-second connect timeout. Each request in readUrl adds its own
     * seven-second overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();
    /**
     * First name-to-UUID endpoint tried by getUuid. The URL-encoded name is appended directly.
     */
    private static final String MINECRAFT_SERVICES_UUID_API = System.getProperty("xenaddons.url.profileLookup", "https://api.minecraftservices.com/minecraft/profile/lookup/name/");
    /**
     * Fallback name-to-UUID endpoint, used only when the first one throws or returns no valid id.
     */
    private static final String MOJANG_UUID_API = System.getProperty("xenaddons.url.mojangProfiles", "https://api.mojang.com/users/profiles/minecraft/");

    /**
     * Pet types that count toward the pet line after normalizePetName maps dragon types to EDRAG
     * or GDRAG. Anything else is dropped.
     */
    private static final Set<String> ALLOWED_PF_PETS = Set.of(
            "EDRAG", "GDRAG", "JELLYFISH", "PHOENIX", "SPIRIT"
    );

    /**
     * Lower-cased name to compact UUID. Only successful lookups are stored, so a failed name is
     * looked up again on its next join.
     */
    private static final Map<String, String> UUID_CACHE = new ConcurrentHashMap<>();
    /**
     * Upper-cased name to the normalized stats object built by normalizeFromOdin. Entries are
     * never removed in this class, so later joins by the same name reuse the first fetch.
     */
    private static final Map<String, JsonObject> DUNGEON_CACHE = new ConcurrentHashMap<>();
    /**
     * Name to the time in milliseconds of its last join message, used for the 1800 ms repeat
     * filter in handleIncomingMessage.
     */
    private static final Map<String, Long> RECENT_TRIGGER = new ConcurrentHashMap<>();

    /**
     * Static so the listeners are registered once per process even if the module is constructed
     * more than once.
     */
    private static boolean listenersRegistered = false;

    public final BooleanSetting displayStats = new BooleanSetting("Display stats", true);
    public final BooleanSetting betterJoin = new BooleanSetting("Better Join", true);

    /**
     * Registers the two settings on this instance. On first construction only, it also hooks both
     * message events to the shared handler.
     */
    public DungeonsStatsPFModule() {
        super("Better Party Finder", "Show dungeon stats when players join through Party Finder", Category.DUNGEON);
        registerSetting(displayStats);
        registerSetting(betterJoin);

        if (!listenersRegistered) {
            listenersRegistered = true;
            // Fabric's ALLOW events hide the message when the callback returns false. System and
            // player chat messages therefore both go through handleIncomingMessage, whose boolean
            // decides visibility.
            ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> handleIncomingMessage(message));
            ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> handleIncomingMessage(message));
        }
    }

    /**
     * Returns true to let the original message show and false to hide it after a replacement has
     * been posted. A missing or disabled module leaves every message untouched.
     */
    private static boolean handleIncomingMessage(Component message) {
        DungeonsStatsPFModule module = ModuleManager.getModule(DungeonsStatsPFModule.class);
        if (module == null || !module.isEnabled() || message == null) return true;

        String rawMessage = message.getString();
        if (rawMessage == null || rawMessage.isBlank()) return true;

        // Colour codes are removed before trimming, so a line padded with codes still matches the
        // anchored patterns.
        String clean = COLOR_PATTERN.matcher(rawMessage).replaceAll("").trim();
        Matcher matcher = PF_JOIN_PATTERN.matcher(clean);
        if (matcher.matches()) {
            String playerFormatted = matcher.group(1);
            String clazz = matcher.group(2);
            String level = matcher.group(3);
            // May return null when the captured text has no two-to-sixteen-character name token.
            // In that case the stats fetch is skipped, but the Better Join message is still built.
            String playerName = extractPlayerName(playerFormatted);

            if (playerName != null && !playerName.isBlank()) {
                // Stats are fetched only when Display stats is on and the joiner is not the local
                // player, compared case-insensitively. With no local player yet, every joiner
                // qualifies.
                if (module.displayStats.getValue() && (module.mc.player == null || !playerName.equalsIgnoreCase(module.mc.player.getGameProfile().name()))) {
                    // Skip repeated join messages for the same player within a short window
                    long now = System.currentTimeMillis();
                    // put returns the previous timestamp and stores the new one even when the
                    // fetch is skipped. Joins at 0, 1000 and 2500 ms fetch once, because each gap
                    // (1000, then 1500) is under 1800.
                    Long last = RECENT_TRIGGER.put(playerName, now);
                    if (last == null || now - last >= 1800L) {
                        // The network lookups block, so they run on a virtual thread instead of
                        // the thread delivering chat.
                        Thread.startVirtualThread(() -> fetchAndPrint(playerName));
                    }
                }
            }

            // With Better Join off, the original join line stays visible, though the stats fetch
            // above has already been started.
            if (!module.betterJoin.getValue()) return true;

            // The replacement is queued to the chat HUD and the original is suppressed by
            // returning false.
            postChat(buildBetterJoinMessage(playerFormatted, clazz, level, playerName));
            return false;
        }

        // Class-change, queue and de-list lines are only rewritten when Better Join is on.
        // Otherwise they fall through to true and show unchanged.
        if (module.betterJoin.getValue()) {
            Matcher classChange = PF_CLASS_CHANGE_PATTERN.matcher(clean);
            if (classChange.matches()) {
                String player = classChange.group(1);
                String clazz = classChange.group(2);
                String level = classChange.group(3);
                postChat(Component.literal("§d§lPF > §r" + player + " §echanged to §b" + clazz + " " + level + "§e!"));
                return false;
            }

            // Exact comparison against the cleaned text, so any wording change on the server side
            // leaves the message untouched.
            if ("Party Finder > Your party has been queued in the dungeon finder!".equals(clean)) {
                postChat(Component.literal("§d§lPF > §aParty Queued."));
                return false;
            }

            if ("Party Finder > Your group has been de-listed!".equals(clean)) {
                postChat(Component.literal("§d§lPF > §aParty Delisted.."));
                return false;
            }
        }

        return true;
    }

    /**
     * Simulates a join for the given name with class "Mage" and level "0", then fetches stats. It
     * skips the enabled check, both settings, the self check and the repeat filter. Both steps run
     * on the same virtual thread, so the join line is queued before any stats lines.
     */
    public static void debugTrigger(String playerName) {
        if (playerName == null || playerName.isBlank()) return;
        Thread.startVirtualThread(() -> {
            postChat(buildBetterJoinMessage(playerName, "Mage", "0", playerName));
            fetchAndPrint(playerName);
        });
    }

    /**
     * The base text always shows the formatted name, class and level. Kick, block and profile
     * buttons are appended only when a usable name was extracted and it is not the local player's
     * own name.
     */
    private static Component buildBetterJoinMessage(String playerFormatted, String clazz, String level, String playerName) {
        MutableComponent msg = Component.literal("§d§lPF > §r" + playerFormatted + " §8| §b" + clazz + " " + level);
        // With no client or player, self becomes an empty string, so the self comparison below is
        // false and buttons are added.
        String self = mcRef() != null && mcRef().player != null
                ? mcRef().player.getGameProfile().name()
                : "";
        if (playerName == null || playerName.isBlank() || playerName.equalsIgnoreCase(self)) return msg;

        // Each segment runs its command when clicked and shows the same command in grey or red
        // text on hover.
        msg.append(clickableSegment(" §8| §c[Kick]", "/p kick " + playerName, "§c/p kick " + playerName));
        msg.append(clickableSegment(" §7[Block]", "/block add " + playerName, "§7/block add " + playerName));
        msg.append(clickableSegment(" §d[PV]", "/pv " + playerName, "§d/pv " + playerName));
        return msg;
    }

    /**
     * Builds a literal label whose style carries both a run-command click event and a hover
     * tooltip with the given text.
     */
    private static Component clickableSegment(String label, String command, String hover) {
        MutableComponent out = Component.literal(label);
        out.setStyle(out.getStyle()
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
        return out;
    }

    /**
     * Scans every name-shaped token and keeps the last one, so rank tags in front of the name are
     * passed over. Returns null for blank input or when nothing matches.
     */
    private static String extractPlayerName(String raw) {
        if (raw == null || raw.isBlank()) return null;
        Matcher matcher = MINECRAFT_NAME_PATTERN.matcher(raw);
        String last = null;
        while (matcher.find()) {
            last = matcher.group();
        }
        return last;
    }

    /**
     * Runs on a worker thread and reads only the keys produced by normalizeFromOdin. Any exception
     * in reading or formatting prints a single error line instead of a partial block.
     */
    private static void fetchAndPrint(String playerName) {
        try {
            JsonObject stats = getDungeonStats(playerName);
            if (stats == null) {
                chat("§7PF Stats §8> §cFailed to fetch stats for §e" + playerName);
                return;
            }

            JsonObject dungeons = getObj(stats, "dungeons");
            if (dungeons == null) {
                chat("§7PF Stats §8> §cNo dungeon data for §e" + playerName);
                return;
            }

            JsonObject catacombs = getObj(dungeons, "catacombs");
            JsonObject masterCatacombs = getObj(dungeons, "master_catacombs");

            // A missing catacombs_experience, when the profile has no catacombs section, gives 0
            // xp and therefore level 0.
            double cataXp = getDouble(dungeons, "catacombs_experience", 0D);
            int cataLevel = getCatacombsLevel(cataXp);
            // player_classes here maps each class name to a raw xp number. getClassAverageLevel
            // converts each to a level before averaging.
            double classAvg = getClassAverageLevel(getObj(dungeons, "player_classes"));

            int secrets = getInt(dungeons, "secrets", 0);
            int totalRuns = getInt(dungeons, "total_runs", 0);
            // Average secrets per run across normal and master completions. For example, 1200
            // secrets over 400 runs gives 3.00, and zero runs gives 0 instead of dividing by zero.
            double secretAvg = totalRuns > 0 ? (double) secrets / totalRuns : 0D;
            int blood = getInt(stats, "blood_mobs_killed", 0);

            // -1 marks "no magical power recorded", which sendOverviewLine renders as N/A or API
            // off depending on inventoryApi.
            int magicalPower = getInt(stats, "magical_power", -1);
            String selectedArrow = uppercaseFirst(getString(stats, "favorite_arrow"));
            String powerStone = uppercaseFirst(getString(stats, "selected_power"));
            String selectedClass = uppercaseFirst(getString(stats, "selected_dungeon_class"));
            Map<String, Integer> tunings = readTunings(stats);

            // Looks up key "7" in the S+ fastest-time map. formatPb treats the value as
            // milliseconds and shows N/A when it is absent or not positive.
            String f7Pb = formatPb(getNestedInt(getObj(catacombs, "fastest_time_s_plus"), "7"));
            String m7Pb = formatPb(getNestedInt(getObj(masterCatacombs, "fastest_time_s_plus"), "7"));

            String pets = formatPets(stats);
            String armorBlob = getString(stats, "armor_data");
            List<String> allInvBlobs = getAllInventoryBlobs(stats);
            // Inventory access is inferred solely from a non-blank armor blob. An empty or missing
            // one prints the "Inventory Api is Off" line.
            boolean inventoryApi = armorBlob != null && !armorBlob.isBlank();
            List<DecodedItem> armorItems = decodeItemsFromBlob(armorBlob);
            // Item IDs from armor, inventory, ender chest and every backpack are upper-cased into
            // one set, so the key-item checks below are case-insensitive and ignore where the item
            // is kept.
            Set<String> allItemIds = new HashSet<>();
            for (String blob : allInvBlobs) {
                for (DecodedItem item : decodeItemsFromBlob(blob)) {
                    if (item.id != null && !item.id.isBlank()) {
                        allItemIds.add(item.id.toUpperCase());
                    }
                }
            }
            boolean hasTerminator = allItemIds.contains("TERMINATOR");
            String witherBladeName = detectWitherBladeName(allItemIds);
            boolean hasWitherBlade = witherBladeName != null;

            // The header gets five more columns than the footer dash count. With width 36 and the
            // name "Notch", the header total is 41, the centre text is 21 characters, and 41 - 21
            // - 2 = 18 dashes split 9 and 9.
            int lineWidth = getStatsLineWidth(playerName);
            sendLine(buildStatsHeader(playerName, lineWidth + 5));
            sendOverviewLine(cataLevel, classAvg, selectedClass, magicalPower, inventoryApi, tunings);
            sendLine("  §bSecrets: §d" + secrets + " §b(§d" + String.format("%.2f", secretAvg) + "§b) §f| §cBlood Mobs: §f" + blood);
            sendLine("  Pets: " + pets);
            sendLine("  §9Power Stone: §e" + (powerStone == null ? "N/A" : powerStone) + " §f| §6Arrows: §e" + (selectedArrow == null ? "N/A" : selectedArrow));
            // When none of the four blades is found, the label falls back to "Hyperion" so the
            // line still reads "Hyperion: No".
            String bladeLabel = hasWitherBlade ? witherBladeName : "Hyperion";
            sendLine("  §6Key Items → §eTerminator: " + (hasTerminator ? "§aYes" : "§cNo" ) + " §7| §e" + bladeLabel + ": " + (hasWitherBlade ? "§aYes" : "§cNo"));
            sendLine(" ");

            // Three outcomes: no armor blob means the API is treated as off, a blob that decodes
            // to nothing prints "No data", and otherwise each decoded piece gets its own hoverable
            // line.
            if (!inventoryApi) {
                sendLine("  §cInventory Api is Off");
            } else if (armorItems.isEmpty()) {
                sendLine("  §7Armor: §8No data");
            } else {
                sendLine("  §7Armor:");
                for (DecodedItem armor : armorItems) {
                    sendArmorLine(armor);
                }
            }
            sendLine(" ");
            // Either completion line is omitted when the profile has no tier_completions for that
            // mode.
            sendCompletionComponents(catacombs, masterCatacombs, f7Pb, m7Pb);
            sendLine("§a§l" + "-".repeat(lineWidth) + "§r");
            // The final line is a clickable prompt that runs the party kick command for this
            // player.
            sendKickPrompt(playerName);
        } catch (Exception e) {
            chat("§7PF Stats §8> §cError while reading stats for §e" + playerName);
        }
    }

    /**
     * Cache first, then UUID resolution, download and normalization. A null result at any step is
     * returned without caching, so the next join for that name tries again.
     */
    private static JsonObject getDungeonStats(String playerName) throws Exception {
        String key = playerName.toUpperCase();
        JsonObject cached = DUNGEON_CACHE.get(key);
        if (cached != null) return cached;

        // getUuid can return null when both lookups fail. A second normalization guards the
        // compact form before it is dashed for the URL.
        String uuid = normalizeUuid(getUuid(playerName));
        if (uuid == null || uuid.isBlank()) return null;

        // A non-2xx status throws from readUrl and lands in fetchAndPrint's catch, printing the
        // generic error line.
        String body = readUrl(ODIN_HYPIXEL_API + dashedUuid(uuid));
        JsonObject raw = JsonParser.parseString(body).getAsJsonObject();
        JsonObject data = normalizeFromOdin(raw, uuid);
        if (data == null) return null;

        DUNGEON_CACHE.put(key, data);
        return data;
    }

    /**
     * Input that already normalizes to a UUID is returned as is, so debugTrigger can be called
     * with a UUID as well as a name.
     */
    private static String getUuid(String playerName) throws Exception {
        String inputUuid = normalizeUuid(playerName);
        if (inputUuid != null) {
            return inputUuid;
        }

        String key = playerName.toLowerCase(Locale.ROOT);
        // A cached blank or null value is reported as null rather than as a UUID.
        if (UUID_CACHE.containsKey(key)) {
            String cached = UUID_CACHE.get(key);
            return cached == null || cached.isBlank() ? null : cached;
        }

        // URLEncoder encodes spaces as '+', which is form encoding. They are switched to %20
        // because the name is placed in a URL path segment.
        String encodedName = URLEncoder.encode(playerName, StandardCharsets.UTF_8).replace("+", "%20");
        String[] endpoints = {
                MINECRAFT_SERVICES_UUID_API + encodedName,
                MOJANG_UUID_API + encodedName
        };

        // Each endpoint is tried in order. A network error, non-2xx status, unparsable body or
        // invalid "id" moves on to the next. Only a valid compact UUID is cached and returned.
        for (String endpoint : endpoints) {
            try {
                String body = readUrl(endpoint);
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                String uuid = normalizeUuid(getString(json, "id"));
                if (uuid == null) continue;
                UUID_CACHE.put(key, uuid);
                return uuid;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Flattens one profile member into the keys fetchAndPrint expects. Returns null when there are
     * no profiles, no usable profile object, or no member matching the UUID.
     */
    private static JsonObject normalizeFromOdin(JsonObject raw, String uuid) {
        String compactUuid = normalizeUuid(uuid);
        if (raw == null || compactUuid == null) return null;

        JsonArray profiles = raw.getAsJsonArray("profiles");
        if (profiles == null || profiles.isEmpty()) return null;

        // Prefer the selected profile, fall back to the first one
        JsonObject selectedProfile = null;
        for (JsonElement el : profiles) {
            if (!el.isJsonObject()) continue;
            JsonObject p = el.getAsJsonObject();
            // Only a primitive true "selected" flag counts. The first such profile wins.
            if (p.has("selected") && p.get("selected").isJsonPrimitive() && p.get("selected").getAsBoolean()) {
                selectedProfile = p;
                break;
            }
        }
        // Without a selected flag, the first array element is used, provided it is an object.
        if (selectedProfile == null && !profiles.isEmpty() && profiles.get(0).isJsonObject()) {
            selectedProfile = profiles.get(0).getAsJsonObject();
        }
        if (selectedProfile == null) return null;

        JsonObject members = getObj(selectedProfile, "members");
        // getMember accepts compact keys, dashed keys or a matching player_id field, so the member
        // can be found however the response keys it.
        JsonObject member = getMember(members, compactUuid);
        if (member == null) return null;

        JsonObject out = new JsonObject();
        JsonObject dungeons = getObj(member, "dungeons");
        // A missing dungeons section becomes an empty object, so the reads below fall back to
        // their defaults instead of failing.
        if (dungeons == null) dungeons = new JsonObject();

        JsonObject dungeonTypes = getObj(dungeons, "dungeon_types");
        JsonObject catacombs = dungeonTypes == null ? null : getObj(dungeonTypes, "catacombs");
        JsonObject master = dungeonTypes == null ? null : getObj(dungeonTypes, "master_catacombs");

        JsonObject normalizedDungeons = new JsonObject();
        normalizedDungeons.addProperty("secrets", getInt(dungeons, "secrets", 0));
        // total_runs is the sum of the "total" entries in both modes' tier_completions, for
        // example 300 normal plus 150 master gives 450.
        normalizedDungeons.addProperty("total_runs", readTotalRunsFromTierCompletions(catacombs, master));

        if (catacombs != null) {
            JsonObject cat = new JsonObject();
            // Deep copies keep the cached output independent of the parsed response tree. A
            // missing map becomes an empty object rather than being left out.
            cat.add("tier_completions", copyObjOrEmpty(getObj(catacombs, "tier_completions")));
            cat.add("fastest_time_s_plus", copyObjOrEmpty(getObj(catacombs, "fastest_time_s_plus")));
            normalizedDungeons.add("catacombs", cat);
            // catacombs_experience is written only when a catacombs section exists. Otherwise
            // fetchAndPrint's default of 0 applies.
            normalizedDungeons.addProperty("catacombs_experience", getDouble(catacombs, "experience", 0D));
        }

        if (master != null) {
            JsonObject m = new JsonObject();
            m.add("tier_completions", copyObjOrEmpty(getObj(master, "tier_completions")));
            m.add("fastest_time_s_plus", copyObjOrEmpty(getObj(master, "fastest_time_s_plus")));
            normalizedDungeons.add("master_catacombs", m);
        }

        JsonObject classes = getObj(dungeons, "player_classes");
        JsonObject normalizedClasses = new JsonObject();
        if (classes != null) {
            for (Map.Entry<String, JsonElement> entry : classes.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject classObj = entry.getValue().getAsJsonObject();
                // Each class object is reduced to its experience number. Non-object entries are
                // skipped, and a missing experience value becomes 0.
                normalizedClasses.addProperty(entry.getKey(), getDouble(classObj, "experience", 0D));
            }
        }
        normalizedDungeons.add("player_classes", normalizedClasses);

        out.add("dungeons", normalizedDungeons);

        JsonObject playerStats = getObj(member, "player_stats");
        JsonObject kills = playerStats == null ? null : getObj(playerStats, "kills");
        int bloodKills = 0;
        if (kills != null) {
            // Blood mob kills are the rounded sum of the normal and master watcher-summon kill
            // counters, each defaulting to 0.
            bloodKills += (int) Math.round(getDouble(kills, "watcher_summon_undead", 0D));
            bloodKills += (int) Math.round(getDouble(kills, "master_watcher_summon_undead", 0D));
        }
        out.addProperty("blood_mobs_killed", bloodKills);

        JsonObject itemData = getObj(member, "item_data");
        String favoriteArrow = itemData == null ? null : getString(itemData, "favorite_arrow");
        if (favoriteArrow != null) out.addProperty("favorite_arrow", favoriteArrow);

        JsonObject accessoryBag = getObj(member, "accessory_bag_storage");
        String selectedPower = accessoryBag == null ? null : getString(accessoryBag, "selected_power");
        if (selectedPower != null) out.addProperty("selected_power", selectedPower);
        // highest_magical_power is copied only when it is present and non-negative, matching the
        // -1 sentinel read later.
        int highestMp = accessoryBag == null ? -1 : getInt(accessoryBag, "highest_magical_power", -1);
        if (highestMp >= 0) out.addProperty("magical_power", highestMp);
        JsonObject tuning = accessoryBag == null ? null : getObj(accessoryBag, "tuning");
        JsonObject slot0 = tuning == null ? null : getObj(tuning, "slot_0");
        // Only the slot_0 tuning object is kept, deep-copied, or an empty object when there is
        // none. readTunings later reads it as name-to-integer pairs.
        out.add("tunings", slot0 == null ? new JsonObject() : slot0.deepCopy());

        String selectedClass = getString(dungeons, "selected_dungeon_class");
        if (selectedClass != null) out.addProperty("selected_dungeon_class", selectedClass);

        JsonObject inventory = getObj(member, "inventory");
        JsonObject echest = inventory == null ? null : getObj(inventory, "ender_chest_contents");
        String echestData = echest == null ? null : getString(echest, "data");
        // Depends only on whether the ender chest blob is blank, storing "1" or an empty string.
        if (echestData != null) out.addProperty("talisman_bag_data", echestData.isBlank() ? "" : "1");

        JsonObject invArmor = inventory == null ? null : getObj(inventory, "inv_armor");
        String armorData = invArmor == null ? null : getString(invArmor, "data");
        // Raw base64 inventory blobs are passed through undecoded. Decoding happens later in
        // decodeItemsFromBlob.
        if (armorData != null) out.addProperty("armor_data", armorData);

        JsonObject invContents = inventory == null ? null : getObj(inventory, "inv_contents");
        String invData = invContents == null ? null : getString(invContents, "data");
        if (invData != null) out.addProperty("inv_data", invData);
        if (echestData != null) out.addProperty("ender_chest_data", echestData);

        JsonObject backpackContents = inventory == null ? null : getObj(inventory, "backpack_contents");
        // Every backpack entry's non-blank data blob is gathered in the object's iteration order.
        // Backpacks without a data string are skipped.
        JsonArray backpackBlobs = new JsonArray();
        if (backpackContents != null) {
            for (Map.Entry<String, JsonElement> entry : backpackContents.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                String dataBlob = getString(entry.getValue().getAsJsonObject(), "data");
                if (dataBlob != null && !dataBlob.isBlank()) {
                    backpackBlobs.add(dataBlob);
                }
            }
        }
        out.add("backpack_data", backpackBlobs);

        JsonObject petsData = getObj(member, "pets_data");
        JsonArray pets = petsData == null ? null : petsData.getAsJsonArray("pets");
        // Pets are copied whole. formatPets later reads only each pet's "type".
        out.add("pets", pets == null ? new JsonArray() : pets.deepCopy());
        return out;
    }

    /**
     * Four lookups in order: the compact key, the dashed key, any key that normalizes to the same
     * UUID, and finally a member whose player_id normalizes to it.
     */
    private static JsonObject getMember(JsonObject members, String uuid) {
        String compactUuid = normalizeUuid(uuid);
        if (members == null || compactUuid == null) return null;

        JsonObject direct = getObj(members, compactUuid);
        if (direct != null) return direct;

        String dashed = dashedUuid(compactUuid);
        direct = getObj(members, dashed);
        if (direct != null) return direct;

        for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            if (compactUuid.equals(normalizeUuid(entry.getKey()))) {
                return entry.getValue().getAsJsonObject();
            }
            JsonObject member = entry.getValue().getAsJsonObject();
            if (compactUuid.equals(normalizeUuid(getString(member, "player_id")))) {
                return member;
            }
        }
        return null;
    }

    /**
     * Trims the input, drops dashes, lower-cases it and validates the result.
     * "00112233-4455-6677-8899-AABBCCDDEEFF" becomes "00112233445566778899aabbccddeeff", while an
     * ordinary player name returns null.
     */
    private static String normalizeUuid(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        String compact = uuid.trim().replace("-", "").toLowerCase(Locale.ROOT);
        return COMPACT_UUID_PATTERN.matcher(compact).matches() ? compact : null;
    }

    /**
     * Re-inserts dashes in 8-4-4-4-12 groups. Input that does not normalize is returned unchanged.
     */
    private static String dashedUuid(String uuid) {
        String compact = normalizeUuid(uuid);
        if (compact == null) return uuid;
        return compact.substring(0, 8) + "-" +
                compact.substring(8, 12) + "-" +
                compact.substring(12, 16) + "-" +
                compact.substring(16, 20) + "-" +
                compact.substring(20);
    }

    private static JsonObject copyObjOrEmpty(JsonObject obj) {
        return obj == null ? new JsonObject() : obj.deepCopy();
    }

    /**
     * Adds the normal and master totals. A mode without data contributes 0.
     */
    private static int readTotalRunsFromTierCompletions(JsonObject catacombs, JsonObject master) {
        int catTotal = readTierCompletionTotal(catacombs);
        int masterTotal = readTierCompletionTotal(master);
        return catTotal + masterTotal;
    }

    private static int readTierCompletionTotal(JsonObject dungeonType) {
        if (dungeonType == null) return 0;
        JsonObject tier = getObj(dungeonType, "tier_completions");
        if (tier == null) return 0;
        return getInt(tier, "total", 0);
    }

    /**
     * Plain GET with a fixed User-Agent and a seven-second timeout. Any status outside 200 to 299
     * throws, and callers either skip to the next endpoint or report an error.
     */
    private static String readUrl(String url) throws Exception {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(7))
                .header("User-Agent", "XenAddons")
                .GET()
                .build();

        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IllegalStateException("HTTP " + response.statusCode());
        }
        return response.body();
    }

    /**
     * Routed through ChatUtils.info on the client thread, unlike sendLine, which sends the raw
     * literal.
     */
    private static void chat(String msg) {
        if (msg == null) return;
        if (mcRef() == null) return;
        mcRef().execute(() -> ChatUtils.info(msg));
    }

    /**
     * Called from worker threads, so the message is queued with execute. The player is checked
     * inside the task because it may be gone by the time the task runs.
     */
    private static void sendLine(String line) {
        Minecraft mc = mcRef();
        if (mc == null || line == null) return;
        mc.execute(() -> {
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal(line));
            }
        });
    }

    /**
     * Same as sendLine but for prebuilt components that carry hover or click styles.
     */
    private static void sendText(Component text) {
        Minecraft mc = mcRef();
        if (mc == null || text == null) return;
        mc.execute(() -> {
            if (mc.player != null) {
                mc.player.sendSystemMessage(text);
            }
        });
    }

    /**
     * Adds the message straight to the chat HUD without needing a player. This is used for the
     * Party Finder replacements, which may arrive in contexts where only the GUI is available.
     */
    private static void postChat(Component text) {
        Minecraft mc = mcRef();
        if (mc == null || text == null) return;
        mc.execute(() -> {
            if (mc.gui != null) {
                mc.gui.getChat().addClientSystemMessage(text);
            }
        });
    }

    private static Minecraft mcRef() {
        return Minecraft.getInstance();
    }

    /**
     * Returns null for a null parent, a missing key, or a non-object value, so chained lookups
     * stay null-safe without extra checks.
     */
    private static JsonObject getObj(JsonObject parent, String key) {
        if (parent == null || key == null || !parent.has(key)) return null;
        JsonElement e = parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /**
     * Any primitive is returned as text, so numbers and booleans become strings. Arrays, objects
     * and JSON null give null.
     */
    private static String getString(JsonObject parent, String key) {
        if (parent == null || key == null || !parent.has(key)) return null;
        JsonElement e = parent.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /**
     * Any conversion failure, such as a non-numeric string or an array, yields the caller's
     * default instead of throwing.
     */
    private static int getInt(JsonObject parent, String key, int def) {
        if (parent == null || key == null || !parent.has(key)) return def;
        JsonElement e = parent.get(key);
        try { return e.getAsInt(); } catch (Exception ignored) { return def; }
    }

    private static double getDouble(JsonObject parent, String key, double def) {
        if (parent == null || key == null || !parent.has(key)) return def;
        JsonElement e = parent.get(key);
        try { return e.getAsDouble(); } catch (Exception ignored) { return def; }
    }

    /**
     * Unlike getInt, a missing value is reported as null, letting buildCompletionComponent tell a
     * floor never completed apart from a value of zero.
     */
    private static Integer getNestedInt(JsonObject parent, String key) {
        if (parent == null || key == null || !parent.has(key)) return null;
        try { return parent.get(key).getAsInt(); } catch (Exception ignored) { return null; }
    }

    /**
     * Whole seconds only, with minutes uncapped. For example, 754321 ms becomes 754 s, which
     * formats as "12:34".
     */
    private static String formatPb(Integer millis) {
        if (millis == null || millis <= 0) return "N/A";
        int sec = millis / 1000;
        int min = sec / 60;
        int rem = sec % 60;
        return String.format("%d:%02d", min, rem);
    }

    /**
     * Converts each class's xp to a whole level and averages them, skipping non-numeric entries.
     * Levels 40, 30 and 20 give 30.0, and no usable entries give 0.
     */
    private static double getClassAverageLevel(JsonObject classesObj) {
        if (classesObj == null || classesObj.entrySet().isEmpty()) return 0D;
        double sum = 0D;
        int count = 0;
        for (Map.Entry<String, JsonElement> entry : classesObj.entrySet()) {
            try {
                double xp = entry.getValue().getAsDouble();
                sum += getCatacombsLevel(xp);
                count++;
            } catch (Exception ignored) {
            }
        }
        return count == 0 ? 0D : sum / count;
    }

    /**
     * Ascending cumulative xp thresholds. getCatacombsLevel returns the index of the first
     * threshold the xp has not reached.
     */
    private static final int[] CATA_XP_REQUIREMENTS = new int[] {
            50, 125, 235, 395, 625, 955, 1425, 2095, 3045, 4385,
            6275, 8940, 12700, 17960, 25340, 35640, 50040, 70040, 97640, 135640,
            188140, 259640, 356640, 488640, 668640, 911640, 1239640, 1683640, 2284640, 3084640,
            4149640, 5559640, 7459640, 9959640, 13259640, 17559640, 23159640, 30359640, 39559640, 51559640,
            66559640, 85559640, 109559640, 139559640, 177559640, 225559640, 285559640, 360559640, 453559640, 569809640
    };

    /**
     * 0 xp returns 0, 50 xp returns 1 because 50 is not below 50 but is below 125, and 100 xp also
     * returns 1. Past the last threshold, an extra 450,000,000 xp adds 2 levels to 50, giving 52.
     */
    private static int getCatacombsLevel(double totalXp) {
        if (totalXp < 0) return 0;
        for (int i = 0; i < CATA_XP_REQUIREMENTS.length; i++) {
            if (totalXp < CATA_XP_REQUIREMENTS[i]) return i;
        }
        // Past the table, every further level costs a flat 200M xp
        int lastLevel = CATA_XP_REQUIREMENTS.length;
        double extraXp = totalXp - CATA_XP_REQUIREMENTS[CATA_XP_REQUIREMENTS.length - 1];
        int bonus = (int) (extraXp / 200_000_000D);
        return lastLevel + Math.max(0, bonus);
    }

    private static boolean hasNonBlankString(JsonObject obj, String key) {
        String value = getString(obj, key);
        return value != null && !value.isBlank();
    }

    /**
     * Lower-cases the whole value, capitalizes only the first character and turns underscores into
     * spaces, so "SOME_VALUE" becomes "Some value". Blank input returns null so callers can print
     * N/A.
     */
    private static String uppercaseFirst(String value) {
        if (value == null || value.isBlank()) return null;
        String lower = value.toLowerCase();
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1).replace("_", " ");
    }

    /**
     * Always renders all five tracked pets in a fixed order, each with a tick or a cross. The
     * owned set only decides which mark is shown, and duplicates of a type collapse into one.
     */
    private static String formatPets(JsonObject data) {
        JsonElement petsElement = data.get("pets");
        if (petsElement == null || !petsElement.isJsonArray()) {
            return "§7N/A";
        }

        Set<String> owned = new HashSet<>();
        for (JsonElement el : petsElement.getAsJsonArray()) {
            if (!el.isJsonObject()) continue;
            JsonObject pet = el.getAsJsonObject();
            String type = getString(pet, "type");
            if (type == null) continue;
            String normalized = normalizePetName(type);
            if (normalized != null && ALLOWED_PF_PETS.contains(normalized)) {
                owned.add(normalized);
            }
        }

        List<String> ordered = List.of("EDRAG", "GDRAG", "JELLYFISH", "PHOENIX", "SPIRIT");
        List<String> rendered = new ArrayList<>();
        for (String pet : ordered) {
            boolean has = owned.contains(pet);
            rendered.add((has ? "§a✔ " : "§c✘ ") + formatPetLabel(pet));
        }
        return String.join(" §7| §r", rendered);
    }

    private static String formatPetLabel(String normalized) {
        return switch (normalized) {
            case "EDRAG" -> "Edrag";
            case "GDRAG" -> "Gdrag";
            case "BLACK_CAT" -> "Black Cat";
            default -> uppercaseFirst(normalized);
        };
    }

    /**
     * Any type ending in "_DRAGON" collapses to GDRAG when it starts with "GOLDEN" and to EDRAG
     * otherwise. For example, "GOLDEN_DRAGON" becomes GDRAG and "ENDER_DRAGON" becomes EDRAG,
     * while other types are only upper-cased.
     */
    private static String normalizePetName(String type) {
        if (type == null || type.isBlank()) return null;
        String up = type.toUpperCase();
        if (up.endsWith("_DRAGON")) {
            return up.startsWith("GOLDEN") ? "GDRAG" : "EDRAG";
        }
        return up;
    }

    /**
     * Checks the four blade IDs in a fixed priority order and reports the first one found. A
     * profile holding several blades is shown as the highest-priority one.
     */
    private static String detectWitherBladeName(Set<String> allItemIds) {
        if (allItemIds == null || allItemIds.isEmpty()) return null;
        if (allItemIds.contains("HYPERION")) return "Hyperion";
        if (allItemIds.contains("ASTRAEA")) return "Astraea";
        if (allItemIds.contains("SCYLLA")) return "Scylla";
        if (allItemIds.contains("VALKYRIE")) return "Valkyrie";
        return null;
    }

    /**
     * The visible line is only the name, with a fallback label when it is blank. The hover repeats
     * the name, then a blank line and the lore lines when there is any lore.
     */
    private static void sendArmorLine(DecodedItem armor) {
        if (armor == null) return;

        String name = armor.name == null || armor.name.isBlank() ? "Unknown Armor Piece" : armor.name;
        MutableComponent line = Component.literal("  " + name);

        if (!armor.lore.isEmpty() || (armor.name != null && !armor.name.isBlank())) {
            List<String> hoverLines = new ArrayList<>();
            hoverLines.add(name);
            if (!armor.lore.isEmpty()) {
                hoverLines.add("");
                hoverLines.addAll(armor.lore);
            }
            String hover = String.join("\n", hoverLines);
            line.setStyle(line.getStyle().withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
        }

        sendText(line);
    }

    private static void sendKickPrompt(String playerName) {
        if (playerName == null || playerName.isBlank()) return;
        MutableComponent text = Component.literal("§8[§6XenAddons§8] §ePress to kick §b" + playerName);
        Style style = text.getStyle()
                .withClickEvent(new ClickEvent.RunCommand("/p kick " + playerName))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§e/p kick " + playerName)));
        text.setStyle(style);
        sendText(text);
    }

    /**
     * The centre text is the name plus "'s Dungeon Stats" (16 characters). The width is the larger
     * of 36 and that length plus 2.
     */
    private static int getStatsLineWidth(String playerName) {
        String name = playerName == null || playerName.isBlank() ? "Player" : playerName;
        String center = name + "'s Dungeon Stats";
        return Math.max(MIN_STATS_LINE_WIDTH, center.length() + 2);
    }

    /**
     * Pads the centre text with dashes split as evenly as possible, with any odd dash on the
     * right. When fewer than 2 dashes would fit, it uses a fixed three on each side instead.
     */
    private static String buildStatsHeader(String playerName, int totalWidth) {
        String name = playerName == null || playerName.isBlank() ? "Player" : playerName;
        String center = name + "'s Dungeon Stats";
        int available = totalWidth - center.length() - 2;
        if (available < 2) {
            return "§a§l" + "-".repeat(3) + " §r§b" + center + " §a§l" + "-".repeat(3) + "§r";
        }

        int left = available / 2;
        int right = available - left;
        return "§a§l" + "-".repeat(left) + " §r§b" + center + " §a§l" + "-".repeat(right) + "§r";
    }

    /**
     * Collects the non-blank blobs in the order armor, inventory, ender chest, then each backpack.
     * Non-string backpack entries are skipped.
     */
    private static List<String> getAllInventoryBlobs(JsonObject stats) {
        List<String> blobs = new ArrayList<>();
        String armor = getString(stats, "armor_data");
        String inv = getString(stats, "inv_data");
        String echest = getString(stats, "ender_chest_data");
        if (armor != null && !armor.isBlank()) blobs.add(armor);
        if (inv != null && !inv.isBlank()) blobs.add(inv);
        if (echest != null && !echest.isBlank()) blobs.add(echest);

        JsonElement backpack = stats.get("backpack_data");
        if (backpack != null && backpack.isJsonArray()) {
            for (JsonElement e : backpack.getAsJsonArray()) {
                if (e == null || !e.isJsonPrimitive()) continue;
                String b = e.getAsString();
                if (b != null && !b.isBlank()) {
                    blobs.add(b);
                }
            }
        }
        return blobs;
    }

    /**
     * The pipeline is base64 decode, then gzip-compressed NBT read, then the "i" list of item
     * compounds. An item needs both "tag" and "display" to be kept. Its ID comes from
     * ExtraAttributes "id", or "ID" when that is blank. Any decode error is swallowed, so a bad
     * blob yields no items or only those read before the error.
     */
    private static List<DecodedItem> decodeItemsFromBlob(String base64Data) {
        List<DecodedItem> out = new ArrayList<>();
        if (base64Data == null || base64Data.isBlank()) return out;
        try {
            byte[] bytes = Base64.getDecoder().decode(base64Data);
            CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.unlimitedHeap());
            if (root == null) return out;

            ListTag items = root.getList("i").orElse(null);
            if (items == null || items.isEmpty()) return out;

            for (Tag entry : items) {
                CompoundTag stackCompound = entry.asCompound().orElse(null);
                if (stackCompound == null) continue;

                CompoundTag tag = stackCompound.getCompound("tag").orElse(null);
                if (tag == null) continue;

                CompoundTag extra = tag.getCompound("ExtraAttributes").orElse(null);
                String id = extra == null ? "" : extra.getStringOr("id", "");
                if (id == null || id.isBlank()) {
                    id = extra == null ? "" : extra.getStringOr("ID", "");
                }

                CompoundTag display = tag.getCompound("display").orElse(null);
                if (display == null) continue;

                String name = display.getStringOr("Name", "");
                ListTag loreList = display.getList("Lore").orElse(null);
                List<String> lore = new ArrayList<>();
                if (loreList != null) {
                    for (Tag line : loreList) {
                        String s = line.asString().orElse("");
                        if (s != null) lore.add(s);
                    }
                }
                out.add(new DecodedItem(name, id, lore));
            }
            // The list ends up in the reverse of the stored order, and sendArmorLine prints armor
            // pieces in this reversed order.
            Collections.reverse(out);
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Holds the display name, the raw ID (which may be empty) and the lore lines of one decoded
     * stack.
     */
    private record DecodedItem(String name, String id, List<String> lore) {
    }

    /**
     * The MP text has three states: the number, "N/A" when inventory data exists but MP is
     * missing, or "API off" when neither is available. Tunings appear only as a hover tooltip on
     * this line.
     */
    private static void sendOverviewLine(int cataLevel,
                                         double classAvg,
                                         String selectedClass,
                                         int magicalPower,
                                         boolean inventoryApi,
                                         Map<String, Integer> tunings) {
        String mpText = magicalPower >= 0
                ? "§e" + magicalPower
                : (inventoryApi ? "§7N/A" : "§cAPI off");
        String clazz = selectedClass == null ? "None" : selectedClass;

        MutableComponent line = Component.literal("  §4Cata Level: §b" + cataLevel +
                " §f| §dClass Avg: §b" + String.format("%.1f", classAvg) +
                " §f| §bClass: §e" + clazz +
                " §f| §dMP: " + mpText);

        if (tunings != null && !tunings.isEmpty()) {
            StringBuilder hover = new StringBuilder("§dTunings");
            for (Map.Entry<String, Integer> entry : tunings.entrySet()) {
                hover.append("\n§7")
                        .append(uppercaseFirst(entry.getKey()))
                        .append(": §f")
                        .append(entry.getValue());
            }
            line.setStyle(line.getStyle()
                    .withHoverEvent(new HoverEvent.ShowText(
                            Component.literal(hover.toString())
                    ))
            );
        }

        sendText(line);
    }

    /**
     * A LinkedHashMap keeps the tunings in the JSON's own order for the hover text. Entries that
     * are not integers are skipped.
     */
    private static Map<String, Integer> readTunings(JsonObject stats) {
        Map<String, Integer> out = new LinkedHashMap<>();
        JsonObject tuningObj = getObj(stats, "tunings");
        if (tuningObj == null) return out;

        for (Map.Entry<String, JsonElement> entry : tuningObj.entrySet()) {
            try {
                out.put(entry.getKey(), entry.getValue().getAsInt());
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /**
     * Both modes start at floor 1. Each line's hover lists every floor up to the highest one
     * recorded.
     */
    private static void sendCompletionComponents(JsonObject catacombs, JsonObject masterCatacombs, String f7Pb, String m7Pb) {
        Component floorComp = buildCompletionComponent(
                "  §aFloor Completions §7(F7): " + f7Pb,
                getObj(catacombs, "tier_completions"),
                getObj(catacombs, "fastest_time_s_plus"),
                1,
                "§2§l●§a"
        );
        if (floorComp != null) sendText(floorComp);

        Component masterComp = buildCompletionComponent(
                "  §l§4Master Completions §7(M7): " + m7Pb,
                getObj(masterCatacombs, "tier_completions"),
                getObj(masterCatacombs, "fastest_time_s_plus"),
                1,
                "§c§l●§4"
        );
        if (masterComp != null) sendText(masterComp);
    }

    /**
     * The highest floor comes from the numeric keys only, so a key such as "total" is ignored.
     * With keys "1", "3" and "total", floors 1 to 3 are listed and floor 2 shows DNF.
     */
    private static Component buildCompletionComponent(String title, JsonObject completionObj, JsonObject pbObj, int minFloor, String bulletStyle) {
        if (completionObj == null || completionObj.entrySet().isEmpty()) return null;

        int maxFloor = minFloor;
        for (Map.Entry<String, JsonElement> entry : completionObj.entrySet()) {
            try {
                maxFloor = Math.max(maxFloor, Integer.parseInt(entry.getKey()));
            } catch (Exception ignored) {
            }
        }

        StringBuilder hover = new StringBuilder();
        for (int floor = minFloor; floor <= maxFloor; floor++) {
            if (hover.length() > 0) hover.append("\n");
            Integer completions = getNestedInt(completionObj, Integer.toString(floor));
            Integer pb = pbObj == null ? null : getNestedInt(pbObj, Integer.toString(floor));
            // "Entrance" is used only when the range starts at 0. Both calls in this class pass 1,
            // so floors are always shown as numbers.
            String floorName = (minFloor == 0 && floor == 0) ? "Entrance" : Integer.toString(floor);

            hover.append(bulletStyle)
                    .append(" Floor ")
                    .append(floorName)
                    .append(": §e");

            // A floor with no completion entry shows DNF. Otherwise it shows the count and the
            // formatted S+ best time, or N/A when there is none.
            if (completions == null) {
                hover.append("§cDNF");
            } else {
                hover.append(completions)
                        .append(" §7(§6S+ §e")
                        .append(formatPb(pb))
                        .append("§7)");
            }
        }

        MutableComponent line = Component.literal(title);
        Style style = line.getStyle()
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover.toString())));
        line.setStyle(style);
        return line;
    }
}
