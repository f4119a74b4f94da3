/*
 * Keeps two in-memory SkyBlock price caches, bazaar prices and lowest BIN auction prices, and
 * turns an ItemStack into the id used to look them up. Callers must invoke requestRefreshIfNeeded
 * for the caches to fill; it fetches both endpoints on a background thread, and the getters return
 * whatever is cached, or null before a fetch succeeds. resolvePricingId reads the stack's custom
 * data: pets become NAME_PET_RARITY ids from petInfo JSON or from the name and lore, and enchanted
 * books become ENCHANTMENT_NAME_LEVEL ids from enchantment NBT, the name or the lore. Every other
 * item keeps its raw id. Enchantment ids consult the bazaar cache to detect ultimate enchantments,
 * so they can change after a refresh. formatCoins and resolveQuickSearchName produce display text.
 */
package ellalin.xenaddons.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import ellalin.xenaddons.XenAddons;

public final class ItemPriceManager {
    /**
     * Read once at class load from the system property xenaddons.url.bazaar, falling back to the
     * Hypixel endpoint when the property is unset.
     */
    private static final String HYPIXEL_BAZAAR_API_URL = System.getProperty("xenaddons.url.bazaar", "https://api.hypixel.net/v2/skyblock/bazaar");
    /**
     * The response must be a JSON object whose "auction" member maps item ids to numbers; other
     * shapes leave the lowest BIN cache untouched.
     */
    private static final String LOWEST_BIN_API_URL = System.getProperty("xenaddons.url.lowestBin", "https://whatyouth.ing/api/nofrills/v2/economy/get-item-pricing/");
    /**
     * Five minutes. While both caches hold data, a refresh starts only once the last successful
     * fetch is at least this old.
     */
    private static final long REFRESH_MS = 300_000L;
    /**
     * Removes a leading level tag in any case, e.g. "[Lvl 100] Golden Dragon" becomes "Golden
     * Dragon".
     */
    private static final Pattern PET_LEVEL_PREFIX_PATTERN = Pattern.compile("^\\s*\\[\\s*Lvl\\s+\\d+\\s*]\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern PET_SUFFIX_PATTERN = Pattern.compile("\\s+Pet\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Rarities are matched with contains, so the order matters: "VERY SPECIAL" must come before
     * "SPECIAL" and "UNCOMMON" before "COMMON", or a line holding "UNCOMMON" would be reported as
     * COMMON.
     */
    private static final String[] PET_RARITIES = {
            "VERY SPECIAL",
            "SPECIAL",
            "DIVINE",
            "MYTHIC",
            "LEGENDARY",
            "EPIC",
            "RARE",
            "UNCOMMON",
            "COMMON"
    };
    /**
     * Normalized names that always map to an ENCHANTMENT_ULTIMATE_ id, even when the bazaar cache
     * is empty or lacks that id.
     */
    private static final Set<String> ULTIMATE_ENCHANT_BASE_NAMES = Set.of(
            "BANK",
            "BOBBIN_TIME",
            "CHIMERA",
            "COMBO",
            "CROP_FEVER",
            "DUPLEX",
            "FATAL_TEMPO",
            "FLASH",
            "HABANERO_TACTICS",
            "HECATOMB",
            "INFERNO",
            "LAST_STAND",
            "LEGION",
            "NO_PAIN_NO_GAIN",
            "ONE_FOR_ALL",
            "REND",
            "SOUL_EATER",
            "SWARM",
            "THE_ONE",
            "JERRY",
            "WISE",
            "WISDOM"
    );

    /**
     * Concurrent maps, because the refresh thread writes them while other threads read them.
     */
    private static final Map<String, Double> LOWEST_BIN_BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, BazaarPrice> BAZAAR_BY_ID = new ConcurrentHashMap<>();

    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
    /**
     * True while a refresh thread is running. It keeps concurrent callers from starting a second
     * fetch.
     */
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
    /**
     * Zero means no fetch has finished yet, so the first call always finds the data stale.
     */
    private static volatile long lastFetchAt = 0L;

    private ItemPriceManager() {
    }

    /**
     * Returns at once; the fetch runs on a virtual thread. A refresh starts when the data is older
     * than REFRESH_MS or when either cache is empty, so empty results are retried on the next call
     * rather than after five minutes.
     */
    public static void requestRefreshIfNeeded() {
        long now = System.currentTimeMillis();
        if (now - lastFetchAt < REFRESH_MS && !LOWEST_BIN_BY_ID.isEmpty() && !BAZAAR_BY_ID.isEmpty()) return;
        // Only the caller that flips the flag from false to true starts a thread. Every other
        // caller returns while that fetch is in flight.
        if (!FETCHING.compareAndSet(false, true)) return;

        Thread.startVirtualThread(() -> {
            try {
                Map<String, BazaarPrice> bz = fetchBazaarPrices();
                // Caches are replaced only when a fetch returned data, so a failed or empty
                // response leaves the previous prices in place. New prices go in before the ids
                // that are gone are dropped, so a reader never finds the cache empty.
                if (!bz.isEmpty()) {
                    BAZAAR_BY_ID.putAll(bz);
                    BAZAAR_BY_ID.keySet().retainAll(bz.keySet());
                }

                Map<String, Double> lb = fetchLowestBins();
                if (!lb.isEmpty()) {
                    LOWEST_BIN_BY_ID.putAll(lb);
                    LOWEST_BIN_BY_ID.keySet().retainAll(lb.keySet());
                }
                // Set even when both fetches came back empty; the isEmpty checks above still force
                // a retry. An exception skips this line, so the old timestamp stays.
                lastFetchAt = System.currentTimeMillis();
            } catch (Exception e) {
                XenAddons.LOGGER.warn("Failed to load Item Price data", e);
            } finally {
                // Cleared in finally, so a fetch that throws still lets a later call start a new
                // one.
                FETCHING.set(false);
            }
        });
    }

    /**
     * Null for a null or blank id, for an unknown id, and for every id before the first successful
     * fetch.
     */
    public static Double getLowestBin(String itemId) {
        if (itemId == null || itemId.isBlank()) return null;
        return LOWEST_BIN_BY_ID.get(itemId);
    }

    public static BazaarPrice getBazaarPrice(String itemId) {
        if (itemId == null || itemId.isBlank()) return null;
        return BAZAAR_BY_ID.get(itemId);
    }

    /**
     * Looks for a non-blank id in ExtraAttributes first, then extra_attributes, then the root tag,
     * trying "id" before "ID" at each level; returns null when none is found.
     */
    public static String extractSkyBlockId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;

        CompoundTag root = customData.copyTag();
        if (root == null) return null;

        // The lower-case compound is used only when ExtraAttributes is absent. When both are
        // missing, extra is null and the search falls through to the root tag.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra != null) {
            String id = readString(extra, "id");
            if (id != null) return id;
            id = readString(extra, "ID");
            if (id != null) return id;
        }

        String direct = readString(root, "id");
        if (direct != null) return direct;

        return readString(root, "ID");
    }

    /**
     * Pets are checked first, then enchanted books, then the raw id is returned. Example: petInfo
     * {"type":"GOLDEN_DRAGON","tier":"LEGENDARY"} gives GOLDEN_DRAGON_PET_LEGENDARY, and a book
     * holding sharpness 5 gives ENCHANTMENT_SHARPNESS_5.
     */
    public static String resolvePricingId(ItemStack stack) {
        String sbId = extractSkyBlockId(stack);
        String petPricingId = resolvePetPricingId(stack, sbId);
        if (petPricingId != null) return petPricingId;

        if (isEnchantedBookStack(stack, sbId)) {
            String converted = resolveEnchantedBookPricingId(stack);
            if (converted != null) return converted;
            if ("ENCHANTED_BOOK".equals(sbId)) return sbId;
        }

        return sbId;
    }

    /**
     * Returns human-readable text such as "Sharpness V" for enchanted books and null for every
     * other item. It prefers the name, then the lore, then the NBT id converted back to title case
     * with a roman level.
     */
    public static String resolveQuickSearchName(ItemStack stack) {
        if (!isEnchantedBookStack(stack, extractSkyBlockId(stack))) return null;

        String fromDisplay = resolveEnchantedBookSearchNameFromDisplay(stack);
        if (fromDisplay != null) return fromDisplay;

        String fromLore = resolveEnchantedBookSearchNameFromLore(stack);
        if (fromLore != null) return fromLore;

        return formatEnchantmentSearchName(resolveEnchantedBookPricingIdFromNbt(stack));
    }

    /**
     * Divides the signed value, so negatives keep their sign: -2500 gives "-2.5K" and 1_234_567
     * gives "1.23M". Below 1000 the value is rounded, so 999.6 prints as "1,000".
     */
    public static String formatCoins(double value) {
        double abs = Math.abs(value);
        // A value that rounds up to the next unit takes it: 999_999 gives "1M", not "1000K".
        if (abs >= 999_995_000D) return trim(value / 1_000_000_000D) + "B";
        if (abs >= 999_995D) return trim(value / 1_000_000D) + "M";
        if (abs >= 1_000D) return trim(value / 1_000D) + "K";
        // Grouping follows the default locale, whereas trim fixes Locale.US.
        return new DecimalFormat("#,###").format(Math.round(value));
    }

    /**
     * Rounds to two decimals and drops trailing zeros: 2.5 gives "2.5" and 3.0 gives "3".
     * Locale.US keeps the decimal point a dot.
     */
    private static String trim(double value) {
        String s = String.format(Locale.US, "%.2f", value);
        if (s.endsWith(".00")) return s.substring(0, s.length() - 3);
        if (s.endsWith("0")) return s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * A missing key and a blank value both give null, so callers can chain fallbacks with simple
     * null checks.
     */
    private static String readString(CompoundTag nbt, String key) {
        if (nbt == null || key == null) return null;
        String value = nbt.getStringOr(key, "");
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Matches either the SkyBlock id or the vanilla enchanted book item, so a book without
     * SkyBlock data still counts.
     */
    private static boolean isEnchantedBookStack(ItemStack stack, String sbId) {
        return "ENCHANTED_BOOK".equals(sbId) || (stack != null && !stack.isEmpty() && stack.is(Items.ENCHANTED_BOOK));
    }

    /**
     * petInfo is tried on any stack. The name-and-lore fallback runs only when the SkyBlock id is
     * exactly "PET".
     */
    private static String resolvePetPricingId(ItemStack stack, String sbId) {
        if (stack == null || stack.isEmpty()) return null;

        String petInfo = readPetInfo(stack);
        String petPricingId = resolvePetPricingIdFromInfo(petInfo);
        if (petPricingId != null) return petPricingId;
        if (!"PET".equals(sbId)) return null;

        String petName = resolvePetNameFromDisplay(stack);
        String petRarity = resolvePetRarityFromLore(stack);
        return buildPetPricingId(petName, petRarity);
    }

    private static String readPetInfo(ItemStack stack) {
        CompoundTag root = getCustomDataTag(stack);
        if (root == null) return null;

        // extra may be null here; readString returns null for a null tag, so the root tag is
        // checked next.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        String petInfo = readString(extra, "petInfo");
        if (petInfo != null) return petInfo;
        return readString(root, "petInfo");
    }

    /**
     * Takes type, then tier, falling back to rarity when tier is absent. Malformed JSON or a
     * non-object value yields null through the catch instead of an exception.
     */
    private static String resolvePetPricingIdFromInfo(String petInfo) {
        if (petInfo == null || petInfo.isBlank()) return null;
        try {
            JsonElement rootElement = JsonParser.parseString(petInfo);
            if (rootElement == null || !rootElement.isJsonObject()) return null;

            JsonObject root = rootElement.getAsJsonObject();
            String type = readJsonString(root, "type");
            String tier = readJsonString(root, "tier");
            if (tier == null) tier = readJsonString(root, "rarity");

            return buildPetPricingId(type, tier);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String resolvePetNameFromDisplay(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        String displayName = stripFormatting(stack.getHoverName().getString());
        if (displayName == null || displayName.isBlank()) return null;

        // Example: "[Lvl 100] Golden Dragon Pet" loses the level tag here and the " Pet" suffix
        // next, leaving "Golden Dragon".
        String name = PET_LEVEL_PREFIX_PATTERN.matcher(displayName).replaceFirst("").trim();
        name = PET_SUFFIX_PATTERN.matcher(name).replaceFirst("").trim();
        return name.isBlank() ? null : name;
    }

    /**
     * Scans the lore bottom-up and uses the first non-blank line that mentions PET and contains a
     * rarity word. Returns the rarity as written in PET_RARITIES, e.g. "VERY SPECIAL", which
     * normalizeApiPart later turns into VERY_SPECIAL.
     */
    private static String resolvePetRarityFromLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null || lore.lines().isEmpty()) return null;

        for (int i = lore.lines().size() - 1; i >= 0; i--) {
            Component component = lore.lines().get(i);
            if (component == null) continue;

            String line = stripFormatting(component.getString());
            if (line == null || line.isBlank()) continue;

            String upper = line.toUpperCase(Locale.ROOT);
            if (!upper.contains("PET")) continue;

            for (String rarity : PET_RARITIES) {
                if (upper.contains(rarity)) return rarity;
            }
        }
        return null;
    }

    private static String buildPetPricingId(String petName, String rarity) {
        String normalizedPet = normalizeApiPart(petName);
        String normalizedRarity = normalizeApiPart(rarity);
        if (normalizedPet == null || normalizedRarity == null) return null;

        // Keeps a name like "Golden Dragon Pet" from becoming GOLDEN_DRAGON_PET_PET_LEGENDARY.
        if (normalizedPet.endsWith("_PET")) {
            normalizedPet = normalizedPet.substring(0, normalizedPet.length() - 4);
        }
        // A name of just "Pet" is empty after the suffix is cut, so no id is built.
        if (normalizedPet.isBlank()) return null;

        return normalizedPet + "_PET_" + normalizedRarity;
    }

    /**
     * Strips formatting codes, upper-cases, turns each run of other characters into one underscore
     * and trims edge underscores: "§6Golden Dragon!" gives GOLDEN_DRAGON.
     */
    private static String normalizeApiPart(String value) {
        if (value == null || value.isBlank()) return null;

        String normalized = stripFormatting(value)
                .toUpperCase(Locale.ROOT)
                .replaceAll("[^A-Z0-9]+", "_")
                .replaceAll("^_+|_+$", "");

        return normalized.isBlank() ? null : normalized;
    }

    /**
     * Only primitive values count, so a numeric tier is returned as its string form, while
     * objects, arrays and JSON null give null.
     */
    private static String readJsonString(JsonObject object, String key) {
        if (object == null || key == null || !object.has(key)) return null;

        JsonElement value = object.get(key);
        if (value == null || !value.isJsonPrimitive()) return null;

        String string = value.getAsString();
        return string == null || string.isBlank() ? null : string;
    }

    private static CompoundTag getCustomDataTag(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData == null ? null : customData.copyTag();
    }

    private static String resolveEnchantedBookPricingId(ItemStack stack) {
        String fromNbt = resolveEnchantedBookPricingIdFromNbt(stack);
        if (fromNbt != null) return fromNbt;

        String fromDisplay = resolveEnchantedBookPricingIdFromDisplay(stack);
        if (fromDisplay != null) return fromDisplay;

        return resolveEnchantedBookPricingIdFromLore(stack);
    }

    private static String resolveEnchantedBookPricingIdFromNbt(ItemStack stack) {
        CompoundTag root = getCustomDataTag(stack);
        if (root == null) return null;

        // Unlike the other lookups, this one falls back to the root tag itself as the enchantment
        // holder when neither attribute compound exists.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(root));
        CompoundTag enchantments = extra.getCompound("enchantments").orElse(null);
        if (enchantments == null || enchantments.isEmpty()) return null;

        // Returns the first enchantment, in key-set order, that has a positive level. A missing or
        // non-int level reads as 0 and is skipped.
        for (String enchantName : enchantments.keySet()) {
            int level = enchantments.getIntOr(enchantName, 0);
            String pricingId = buildEnchantmentPricingId(enchantName, level);
            if (pricingId != null) return pricingId;
        }
        return null;
    }

    /**
     * A plain "Enchanted Book" name yields null; only a name holding an enchantment and a level,
     * such as "Enchanted Book (Sharpness V)", parses.
     */
    private static String resolveEnchantedBookPricingIdFromDisplay(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;

        String display = stack.getHoverName().getString();
        return enchantNameToId(display);
    }

    private static String resolveEnchantedBookPricingIdFromLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null || lore.lines().isEmpty()) return null;

        // The first lore line shaped like "words level" wins, so an earlier unrelated line of that
        // shape would be taken instead of the enchantment line.
        for (Component component : lore.lines()) {
            if (component == null) continue;
            String candidate = component.getString();
            String pricingId = enchantNameToId(candidate);
            if (pricingId != null) return pricingId;
        }
        return null;
    }

    private static String resolveEnchantedBookSearchNameFromDisplay(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return resolveEnchantedBookSearchNameFromText(stack.getHoverName().getString());
    }

    private static String resolveEnchantedBookSearchNameFromLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null || lore.lines().isEmpty()) return null;

        for (Component component : lore.lines()) {
            if (component == null) continue;

            String searchName = resolveEnchantedBookSearchNameFromText(component.getString());
            if (searchName != null) return searchName;
        }
        return null;
    }

    /**
     * Returns the cleaned text itself, not an id. The id conversion only confirms that the text
     * names an enchantment with a valid level.
     */
    private static String resolveEnchantedBookSearchNameFromText(String text) {
        String enchantmentText = extractEnchantmentText(text);
        if (enchantmentText == null || enchantmentText.isBlank()) return null;
        return enchantNameToId(enchantmentText) == null ? null : enchantmentText;
    }

    private static String stripFormatting(String input) {
        if (input == null) return null;
        // Removes § or & followed by a color or format code, in any case: "§6Gold" gives "Gold".
        return input.replaceAll("(?i)[§&][0-9A-FK-OR]", "").trim();
    }

    /**
     * Splits at the last space: "Ultimate Wise V" gives the name "Ultimate Wise" and the level V =
     * 5, so ENCHANTMENT_ULTIMATE_WISE_5. Text with no inner space, or with a level that does not
     * parse, gives null.
     */
    private static String enchantNameToId(String loreLine) {
        if (loreLine == null || loreLine.isBlank()) return null;

        String cleaned = extractEnchantmentText(loreLine);
        if (cleaned == null || cleaned.isBlank()) return null;

        int lastSpace = cleaned.lastIndexOf(' ');
        if (lastSpace <= 0 || lastSpace >= cleaned.length() - 1) return null;

        String namePart = cleaned.substring(0, lastSpace).trim();
        String levelPart = cleaned.substring(lastSpace + 1)
                .replaceAll("[^A-Za-z0-9]", "")
                .trim();

        int level = parseLevel(levelPart);
        if (level <= 0) return null;

        return buildEnchantmentPricingId(namePart, level);
    }

    /**
     * "Enchanted Book (Sharpness V)" gives "Sharpness V", the bare "Enchanted Book" gives null,
     * and any other text is returned stripped of formatting. The closing bracket is the last ')'
     * in the text.
     */
    private static String extractEnchantmentText(String loreLine) {
        String cleaned = stripFormatting(loreLine);
        if (cleaned == null || cleaned.isBlank()) return null;
        if ("Enchanted Book".equalsIgnoreCase(cleaned)) return null;

        int bookPrefix = cleaned.indexOf("Enchanted Book (");
        if (bookPrefix >= 0) {
            int open = cleaned.indexOf('(', bookPrefix);
            int close = cleaned.lastIndexOf(')');
            if (open >= 0 && close > open) {
                return cleaned.substring(open + 1, close).trim();
            }
        }
        return cleaned;
    }

    /**
     * Names already starting with ULTIMATE_ are kept, listed base names get the ULTIMATE_ prefix,
     * and others get it only if the bazaar cache holds that id. Before the first bazaar fetch, an
     * unlisted ultimate therefore gets the plain id.
     */
    private static String buildEnchantmentPricingId(String enchantName, int level) {
        if (level <= 0) return null;

        String normalized = normalizeApiPart(enchantName);
        if (normalized == null) return null;
        if (normalized.startsWith("ULTIMATE_")) return "ENCHANTMENT_" + normalized + "_" + level;

        String normalId = "ENCHANTMENT_" + normalized + "_" + level;
        String ultimateId = "ENCHANTMENT_ULTIMATE_" + normalized + "_" + level;

        if (ULTIMATE_ENCHANT_BASE_NAMES.contains(normalized)) return ultimateId;
        if (BAZAAR_BY_ID.containsKey(ultimateId)) return ultimateId;
        return normalId;
    }

    /**
     * Reverses an enchantment id: ENCHANTMENT_ULTIMATE_WISE_5 splits into WISE and 5 and gives
     * "Wise V". Null, a missing prefix or a non-numeric tail gives null.
     */
    private static String formatEnchantmentSearchName(String pricingId) {
        if (pricingId == null || !pricingId.startsWith("ENCHANTMENT_")) return null;

        String body = pricingId.substring("ENCHANTMENT_".length());
        int split = body.lastIndexOf('_');
        if (split <= 0 || split >= body.length() - 1) return null;

        String levelPart = body.substring(split + 1);
        int level;
        try {
            level = Integer.parseInt(levelPart);
        } catch (Exception ignored) {
            return null;
        }

        String name = body.substring(0, split);
        if (name.startsWith("ULTIMATE_")) {
            name = name.substring("ULTIMATE_".length());
        }

        String displayName = titleCaseApiPart(name);
        if (displayName == null) return null;

        return displayName + " " + intToRoman(level);
    }

    private static String titleCaseApiPart(String value) {
        if (value == null || value.isBlank()) return null;

        // Splitting on underscore runs gives "SOUL_EATER" as "Soul Eater".
        String[] parts = value.toLowerCase(Locale.ROOT).split("_+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) out.append(part.substring(1));
        }

        return out.isEmpty() ? null : out.toString();
    }

    /**
     * Greedy conversion: 14 takes X, then IV, giving "XIV". Zero and negatives come back as
     * decimal digits.
     */
    private static String intToRoman(int value) {
        if (value <= 0) return Integer.toString(value);

        int[] numbers = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] romans = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder out = new StringBuilder();
        int remaining = value;
        for (int i = 0; i < numbers.length; i++) {
            while (remaining >= numbers[i]) {
                out.append(romans[i]);
                remaining -= numbers[i];
            }
        }
        return out.toString();
    }

    /**
     * Decimal digits are tried first, so "5" gives 5; anything else goes to the roman parser,
     * which returns -1 for unknown letters.
     */
    private static int parseLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (Exception ignored) {
            // Fallback to roman numerals handled below.
        }

        return romanToInt(level);
    }

    private static int romanToInt(String roman) {
        if (roman == null || roman.isBlank()) return -1;

        String upper = roman.toUpperCase(Locale.ROOT);
        int total = 0;
        int prev = 0;
        for (int i = upper.length() - 1; i >= 0; i--) {
            int curr = switch (upper.charAt(i)) {
                case 'I' -> 1;
                case 'V' -> 5;
                case 'X' -> 10;
                case 'L' -> 50;
                case 'C' -> 100;
                case 'D' -> 500;
                case 'M' -> 1000;
                default -> -1;
            };
            if (curr < 0) return -1;

            if (curr < prev) total -= curr;
            else total += curr;
            prev = curr;
        }
        return total;
    }

    /**
     * For each product, takes pricePerUnit from the first buy_summary and sell_summary entries
     * plus quick_status buyPrice and sellPrice, skipping products that have none of the four. A
     * failed request yields an empty map.
     */
    private static Map<String, BazaarPrice> fetchBazaarPrices() {
        Map<String, BazaarPrice> out = new HashMap<>();
        JsonObject root = fetchJsonObject(HYPIXEL_BAZAAR_API_URL);
        if (root == null || !root.has("products") || !root.get("products").isJsonObject()) return out;

        JsonObject products = root.getAsJsonObject("products");
        for (var entry : products.entrySet()) {
            String id = entry.getKey();
            // A product value that is not an object throws here. The exception reaches the refresh
            // thread's catch, which aborts that refresh, including the lowest BIN fetch.
            JsonObject product = entry.getValue().getAsJsonObject();
            Double buy = readSummaryPrice(product, "buy_summary");
            Double sell = readSummaryPrice(product, "sell_summary");
            Double instaBuy = readQuickStatusPrice(product, "buyPrice");
            Double instaSell = readQuickStatusPrice(product, "sellPrice");
            if (buy == null && sell == null && instaBuy == null && instaSell == null) continue;
            out.put(id, new BazaarPrice(buy, sell, instaBuy, instaSell));
        }
        return out;
    }

    private static Map<String, Double> fetchLowestBins() {
        Map<String, Double> out = new HashMap<>();
        JsonElement rootElement = fetchJsonElement(LOWEST_BIN_API_URL);
        if (rootElement == null || !rootElement.isJsonObject()) return out;

        JsonObject root = rootElement.getAsJsonObject();
        if (!root.has("auction") || !root.get("auction").isJsonObject()) return out;

        JsonObject source = root.getAsJsonObject("auction");
        for (var entry : source.entrySet()) {
            JsonElement value = entry.getValue();
            // Strings, objects and JSON null values are skipped, so only numeric prices enter the
            // map.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) continue;
            out.put(entry.getKey(), value.getAsDouble());
        }
        return out;
    }

    /**
     * Only the first array entry is read; an empty array or an entry without pricePerUnit gives
     * null.
     */
    private static Double readSummaryPrice(JsonObject product, String field) {
        if (!product.has(field) || !product.get(field).isJsonArray()) return null;
        JsonArray arr = product.getAsJsonArray(field);
        if (arr.isEmpty() || !arr.get(0).isJsonObject()) return null;
        JsonObject first = arr.get(0).getAsJsonObject();
        if (!first.has("pricePerUnit") || !first.get("pricePerUnit").isJsonPrimitive()) return null;
        return first.get("pricePerUnit").getAsDouble();
    }

    private static Double readQuickStatusPrice(JsonObject product, String field) {
        if (!product.has("quick_status") || !product.get("quick_status").isJsonObject()) return null;
        JsonObject quick = product.getAsJsonObject("quick_status");
        if (!quick.has(field) || !quick.get(field).isJsonPrimitive()) return null;
        return quick.get(field).getAsDouble();
    }

    /**
     * Blocks the calling thread for up to ten seconds. A non-2xx status, network error, unparsable
     * body or non-object root all give null.
     */
    private static JsonObject fetchJsonObject(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() < 200 || response.statusCode() >= 300) return null;

            JsonElement root = JsonParser.parseString(response.body());
            if (!root.isJsonObject()) return null;
            return root.getAsJsonObject();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same request as fetchJsonObject but returns any JSON root, leaving the shape check to the
     * caller.
     */
    private static JsonElement fetchJsonElement(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() < 200 || response.statusCode() >= 300) return null;
            return JsonParser.parseString(response.body());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Any of the four prices may be null when the response omitted it. buy and sell come from the
     * summary tops, while instaBuy and instaSell come from quick_status.
     */
    public record BazaarPrice(Double buy, Double sell, Double instaBuy, Double instaSell) {
    }

}
