/*
 * Adds a "Quality Bonus" line to an item tooltip, built from the item's custom data, while the
 * item quality module is enabled. appendQualityBonus reads the stat-boost percentage, tier and
 * skill requirement from an extra-attributes compound (falling back to the root tag), turns them
 * into a colored percentage and a floor label, and inserts the line after the rarity line or at
 * the end. All helpers are static and keep no state; the caller's tooltip list is changed in
 * place.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import ellalin.xenaddons.features.ModuleManager;

public final class ItemQualityTooltip {
    private ItemQualityTooltip() {}

    public static void appendQualityBonus(List<Component> tooltip, ItemStack stack) {
        ItemQualityModule module = ModuleManager.getModule(ItemQualityModule.class);
        if (module == null || !module.isEnabled()) {
            return;
        }
        if (tooltip == null || stack == null || stack.isEmpty()) {
            return;
        }
        // Stops a second line from being added when the list already holds one.
        if (tooltip.stream().map(Component::getString).anyMatch(s -> s != null && s.contains("Quality Bonus:"))) {
            return;
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }
        CompoundTag root = customData.copyTag();
        if (root == null) {
            return;
        }
        // With no extra-attributes compound found, the root tag itself is searched, so flat data
        // also works.
        CompoundTag extra = resolveExtraAttributes(root);
        if (extra == null) {
            extra = root;
        }

        // Both key spellings are tried in order; a missing or zero value falls back to the root
        // tag, and if it is still not positive no line is added.
        int boost = readIntFlexible(extra, "baseStatBoostPercentage", "base_stat_boost_percentage");
        if (boost <= 0) {
            boost = readIntFlexible(root, "baseStatBoostPercentage", "base_stat_boost_percentage");
        }
        if (boost <= 0) {
            return;
        }

        int tier = readIntFlexible(extra, "item_tier", "dungeon_item_level");
        if (tier <= 0) {
            tier = readIntFlexible(root, "item_tier", "dungeon_item_level");
        }
        String req = readStringFlexible(extra, "dungeon_skill_req", "dungeonSkillReq");
        if (req.isBlank()) {
            req = readStringFlexible(root, "dungeon_skill_req", "dungeonSkillReq");
        }
        String floor = resolveFloorDisplay(req, tier);
        String color = resolveBoostColor(boost);
        // E.g. boost 40, req "CATACOMBS:25", tier 5 gives "§6Quality Bonus: §a+40% §7(§4M2§7)".
        Component qualityLine = Component.literal("§6Quality Bonus: " + color + "+" + boost + "% §7(" + floor + "§7)");

        int insertIndex = findRarityLineInsertIndex(tooltip);
        // -1 from the scan fails this check, so the line is appended at the end.
        if (insertIndex >= 0 && insertIndex <= tooltip.size()) {
            tooltip.add(insertIndex, qualityLine);
        } else {
            tooltip.add(qualityLine);
        }
    }

    /**
     * Scans from the bottom, so the lowest line in capitals holding both a rarity word and one of
     * the item words wins. Returns the index after that line, or -1.
     */
    private static int findRarityLineInsertIndex(List<Component> tooltip) {
        for (int i = tooltip.size() - 1; i >= 0; i--) {
            String line = tooltip.get(i).getString();
            if (line == null) {
                continue;
            }
            String normalized = line.trim().toUpperCase(Locale.ROOT);
            if (normalized.isEmpty()) {
                continue;
            }
            // Plain substring checks, so "COMMON" also matches "UNCOMMON" text and any line
            // containing these letters qualifies.
            boolean hasRarityWord = normalized.contains("VERY SPECIAL")
                    || normalized.contains("SPECIAL")
                    || normalized.contains("SUPREME")
                    || normalized.contains("DIVINE")
                    || normalized.contains("MYTHIC")
                    || normalized.contains("LEGENDARY")
                    || normalized.contains("EPIC")
                    || normalized.contains("RARE")
                    || normalized.contains("UNCOMMON")
                    || normalized.contains("COMMON");
            if (!hasRarityWord) {
                continue;
            }
            // The trimmed line must already be all capitals, e.g. "Legendary Sword" is skipped.
            if (!normalized.equals(line.trim())) {
                continue;
            }
            // Leading spaces require a word before the item word, e.g. "LEGENDARY DUNGEON SWORD"
            // matches " DUNGEON ".
            if (normalized.contains(" DUNGEON ")
                    || normalized.contains(" HELMET")
                    || normalized.contains(" CHESTPLATE")
                    || normalized.contains(" LEGGINGS")
                    || normalized.contains(" BOOTS")
                    || normalized.contains(" SWORD")
                    || normalized.contains(" BOW")
                    || normalized.contains(" WAND")
                    || normalized.contains(" STAFF")
                    || normalized.contains(" GAUNTLET")
                    || normalized.contains(" BELT")
                    || normalized.contains(" CLOAK")
                    || normalized.contains(" NECKLACE")
                    || normalized.contains(" BRACELET")) {
                return i + 1;
            }
        }
        return -1;
    }

    private static CompoundTag resolveExtraAttributes(CompoundTag root) {
        if (root == null) {
            return null;
        }
        // Tries ExtraAttributes, then extra_attributes at the root, then the same two inside
        // "tag"; null when none exists.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra != null) {
            return extra;
        }
        CompoundTag tag = root.getCompound("tag").orElse(null);
        if (tag == null) {
            return null;
        }
        return tag.getCompound("ExtraAttributes").orElse(tag.getCompound("extra_attributes").orElse(null));
    }

    /**
     * Returns the first key whose value is numeric (rounded, so 12.5 becomes 13) or a parsable
     * string; an unparsable string is skipped, and 0 means nothing usable was found.
     */
    private static int readIntFlexible(CompoundTag nbt, String... keys) {
        if (nbt == null || keys == null) {
            return 0;
        }
        for (String key : keys) {
            if (key == null || key.isBlank() || !nbt.contains(key)) {
                continue;
            }
            Tag element = nbt.get(key);
            if (element == null) {
                continue;
            }
            try {
                Number number = element.asNumber().orElse(null);
                if (number != null) {
                    return Math.round(number.floatValue());
                }
                String raw = element.asString().orElse(null);
                if (raw != null) {
                    return Integer.parseInt(raw);
                }
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * Returns the first non-blank string among the keys, or "" when none has one.
     */
    private static String readStringFlexible(CompoundTag nbt, String... keys) {
        if (nbt == null || keys == null) {
            return "";
        }
        for (String key : keys) {
            if (key == null || key.isBlank()) {
                continue;
            }
            String s = nbt.getStringOr(key, "");
            if (s != null && !s.isBlank()) {
                return s;
            }
        }
        return "";
    }

    /**
     * No requirement and tier 0 gives "§aE", no requirement alone gives "§bF" plus tier; otherwise
     * the part after the first colon is the level (0 if not a number), e.g. "CATACOMBS:10" with
     * tier 7 gives "§aF7", and any other dungeon name is shown with the tier.
     */
    private static String resolveFloorDisplay(String req, int tier) {
        if (req == null) {
            req = "";
        }
        if (req.isEmpty() && tier == 0) {
            return "§aE";
        }
        if (req.isEmpty()) {
            return "§bF" + tier;
        }

        String[] parts = req.split(":", 2);
        String dungeon = parts.length > 0 ? parts[0] : "";
        int levelReq = 0;
        if (parts.length > 1) {
            try {
                levelReq = Integer.parseInt(parts[1]);
            } catch (Exception ignored) {
                levelReq = 0;
            }
        }
        if ("CATACOMBS".equals(dungeon)) {
            // A level more than 19 above the tier is shown as a master floor numbered tier minus
            // 3, e.g. level 25 and tier 5 gives M2.
            if ((levelReq - tier) > 19) {
                return "§4M" + (tier - 3);
            }
            return "§aF" + tier;
        }
        return "§b" + dungeon + " " + tier;
    }

    /**
     * Up to 17 is red, up to 33 yellow, up to 49 green, and 50 or more aqua.
     */
    private static String resolveBoostColor(int boost) {
        if (boost <= 17) {
            return "§c";
        }
        if (boost <= 33) {
            return "§e";
        }
        if (boost <= 49) {
            return "§a";
        }
        return "§b";
    }
}
