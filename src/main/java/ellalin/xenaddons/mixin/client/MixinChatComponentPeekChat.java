/*
 * Lets XenChatHudCompat supply the chat height before getHeight computes its own; a null answer
 * leaves the vanilla computation running.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.compat.XenChatHudCompat;

/**
 * While Peek Chat is held, the chat takes its focused height.
 */
@Mixin(ChatComponent.class)
public class MixinChatComponentPeekChat {
    /**
     * cancellable is needed so that setReturnValue can end getHeight before its body runs.
     */
    @Inject(method = "getHeight()I", at = @At("HEAD"), cancellable = true)
    private void xenaddons$peekChatHeight(CallbackInfoReturnable<Integer> cir) {
        Integer height = XenChatHudCompat.focusedHeightWhilePeeking(Minecraft.getInstance());
        if (height != null) cir.setReturnValue(height);
    }
}
