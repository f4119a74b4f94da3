/*
 * Draws a cooldown overlay on hotbar slots by hooking the end of the HUD's per-slot drawing. The
 * hook passes the slot's screen position, the player and the stack to XenHudCompat.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenHudCompat;

@Mixin(Gui.class)
public class MixinInGameHudCooldownItems {

    /**
     * With require = 0, a missing extractSlot target does not stop the game from loading; the hook
     * just never runs.
     */
    @Inject(method = "extractSlot", at = @At("TAIL"), require = 0)
    private void xenaddons$renderCooldownOnHotbar(GuiGraphicsExtractor context, int x, int y, DeltaTracker tickCounter, Player player, ItemStack stack, int seed, CallbackInfo ci) {
        XenHudCompat.renderHotbarCooldown(context, x, y, player, stack);
    }
}
