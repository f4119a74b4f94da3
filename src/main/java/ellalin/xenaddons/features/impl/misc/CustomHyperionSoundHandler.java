package ellalin.xenaddons.features.impl.misc;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.features.impl.misc.cooldown.ItemAbility;

/**
 * Plays the mod's Hyperion sound when an item with Wither Impact (a Hyperion, or a blade with all
 * three scrolls) is used.
 */
public final class CustomHyperionSoundHandler {
    private static final SoundEvent HYPERION_SOUND = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("xenaddons", "hyperion"));

    private CustomHyperionSoundHandler() {
    }

    public static void onItemUse(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || stack == null || stack.isEmpty()) return;
        if (CooldownItemsTracker.debugGetAbilities(stack).contains(ItemAbility.WITHER_IMPACT.name())) {
            mc.player.playSound(HYPERION_SOUND, 1.0f, 1.0f);
        }
    }
}
