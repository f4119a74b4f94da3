/*
 * Hooks the end of the player renderer's scale step and hands the render state and pose stack to
 * XenPlayerRenderCompat.applyCustomSize.
 */
package ellalin.xenaddons.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenPlayerRenderCompat;

/**
 * Players with a custom size are drawn at it.
 */
@Mixin(AvatarRenderer.class)
public class MixinAvatarRendererCustomSize {
    /**
     * Running at TAIL means any change applyCustomSize makes to poseStack comes after the vanilla
     * scale, not before it.
     */
    @Inject(method = "scale", at = @At("TAIL"))
    private void xenaddons$customSize(AvatarRenderState state, PoseStack poseStack, CallbackInfo ci) {
        XenPlayerRenderCompat.applyCustomSize(state, poseStack);
    }
}
