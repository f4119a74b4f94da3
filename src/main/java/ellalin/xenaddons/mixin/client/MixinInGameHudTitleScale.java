/*
 * Brackets the title drawing in extractTitle with a push and a pop through XenHudCompat. Both get
 * the current subtitle field, so each is given the same title.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenHudCompat;

/**
 * Shrinks the server's Autopet title while it shows.
 */
@Mixin(Gui.class)
public class MixinInGameHudTitleScale {
    @Shadow
    private Component subtitle;

    /**
     * ordinal 0 is the first translate call in extractTitle; shifting AFTER places the push once
     * that translate has been applied.
     */
    @Inject(method = "extractTitle", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;translate(FF)Lorg/joml/Matrix3x2f;", ordinal = 0, shift = At.Shift.AFTER))
    private void xenaddons$pushAutoPetScale(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        XenHudCompat.pushAutoPetTitleScale(context, subtitle);
    }

    /**
     * At TAIL, after the title is drawn, with the same subtitle the push received.
     */
    @Inject(method = "extractTitle", at = @At("TAIL"))
    private void xenaddons$popAutoPetScale(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        XenHudCompat.popAutoPetTitleScale(context, subtitle);
    }
}
