/*
 * Gives two helpers the first look at raw mouse button and scroll events; a true return cancels
 * vanilla handling of that event.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenMouseCompat;

/**
 * Clicks reach the Spotify overlay's buttons, and the wheel scrolls a peeked chat.
 */
@Mixin(MouseHandler.class)
public class MixinMouseHandler {
    /**
     * At HEAD, so a handled click never reaches vanilla button dispatch.
     */
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void xenaddons$spotifyOverlayClick(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        if (XenMouseCompat.handleSpotifyOverlayClick(Minecraft.getInstance(), window, info, action)) ci.cancel();
    }

    /**
     * Only the vertical amount is passed; horizontal scroll is not looked at here.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void xenaddons$peekChatScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (XenMouseCompat.handlePeekChatScroll(Minecraft.getInstance(), window, vertical)) ci.cancel();
    }
}
