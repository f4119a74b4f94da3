/*
 * Reads an item stack's custom-data component and maps the names in its ability-scroll list to
 * ItemAbility values. When all three scrolls are present, they collapse into WITHER_IMPACT. A new
 * mutable set is returned, and it is empty for null stacks, empty stacks and stacks without
 * scrolls.
 */
package ellalin.xenaddons.features.impl.misc.cooldown;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Extracts ability scrolls from SkyBlock item NBT.
 */
final class AbilityScrollsParser {
    private AbilityScrollsParser() {}

    static Set<ItemAbility> getAllAbilityScrolls(ItemStack stack) {
        Set<ItemAbility> out = new HashSet<>();
        if (stack == null || stack.isEmpty()) return out;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return out;

        CompoundTag root = customData.copyTag();
        if (root == null) return out;

        // Falls back to the root tag when there is no ExtraAttributes compound, so both nested and
        // flat layouts are read.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root);

        // The lowercase key is tried first, then the uppercase one; a missing list becomes null.
        var scrolls = extra.getList("ability_scroll")
            .orElseGet(() -> extra.getList("ABILITY_SCROLL").orElse(null));

        if (scrolls == null || scrolls.isEmpty()) return out;

        for (Tag tag : scrolls) {
            // Non-string tags become an empty string and match no case; unknown names are skipped,
            // and duplicates collapse in the set.
            String value = tag.asString().orElse("").toUpperCase(Locale.ROOT);
            switch (value) {
                case "WITHER_SHIELD" -> out.add(ItemAbility.WITHER_SHIELD_SCROLL);
                case "SHADOW_WARP" -> out.add(ItemAbility.SHADOW_WARP_SCROLL);
                case "IMPLOSION" -> out.add(ItemAbility.IMPLOSION_SCROLL);
            }
        }

        // All three scrolls together form Wither Impact
        if (out.contains(ItemAbility.WITHER_SHIELD_SCROLL)
            && out.contains(ItemAbility.SHADOW_WARP_SCROLL)
            && out.contains(ItemAbility.IMPLOSION_SCROLL)) {
            out.clear();
            out.add(ItemAbility.WITHER_IMPACT);
        }

        return out;
    }
}
