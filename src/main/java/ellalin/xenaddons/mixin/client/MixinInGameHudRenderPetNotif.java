/*
 * Hooks the HUD render-state pass so XenHudCompat can draw the pet notification panel with the
 * frame's GUI graphics context.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenHudCompat;

@Mixin(Gui.class)
public class MixinInGameHudRenderPetNotif {

    /**
     * Renders the XenHUD pet notification panel after the rest of the HUD.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void xenaddons$renderPetNotif(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        // Runs on each HUD render-state pass. The tick counter is not forwarded, so any timing has
        // to come from XenHudCompat itself.
        XenHudCompat.renderPetNotification(context);
    }
}
