/*
 * Forwards item clicks: right clicks go to the cooldown tracker and then the custom sound handler,
 * left clicks only to the cooldown tracker.
 */
package ellalin.xenaddons.compat;

import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.features.impl.misc.CooldownItemsTracker;
import ellalin.xenaddons.features.impl.misc.CustomHyperionSoundHandler;

public final class XenInteractionCompat {
    private XenInteractionCompat() {
    }

    public static void onItemRightClick(ItemStack stack) {
        CooldownItemsTracker.onItemRightClick(stack);
        CustomHyperionSoundHandler.onItemUse(stack);
    }

    public static void onItemLeftClick(ItemStack stack) {
        CooldownItemsTracker.onItemLeftClick(stack);
    }
}
