/*
 * Hooks the start of the HUD render-state pass so XenHudCompat's early overlays are added before
 * any vanilla HUD element.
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
public class MixinInGameHudSpotifyOverlay {

    /**
     * HEAD, unlike a TAIL hook, puts these overlays first in the frame, so later HUD elements can
     * be drawn over them.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void xenaddons$renderSpotifyBeforeHud(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        XenHudCompat.renderEarlyHudOverlays(context);
    }
}
