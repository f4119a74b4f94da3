/*
 * Lets XenChatHudCompat.renderPeekChat draw the HUD chat itself. When the helper reports that it
 * drew, vanilla extractChat is cancelled so the chat is not drawn twice.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenChatHudCompat;

/**
 * While Peek Chat is held, the HUD draws the chat as if its screen were open.
 */
@Mixin(Gui.class)
public class MixinInGameHudPeekChat {
    /**
     * Shadow exposes Gui's private chat component and tick counter, which renderPeekChat needs as
     * arguments.
     */
    @Shadow
    @Final
    private ChatComponent chat;

    @Shadow
    private int tickCount;

    @Inject(method = "extractChat", at = @At("HEAD"), cancellable = true)
    private void xenaddons$peekChat(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        // A false return lets vanilla draw the chat as usual.
        if (XenChatHudCompat.renderPeekChat(Minecraft.getInstance(), chat, context, tickCount)) ci.cancel();
    }
}
