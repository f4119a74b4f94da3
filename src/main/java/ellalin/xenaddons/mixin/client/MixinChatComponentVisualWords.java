package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import ellalin.xenaddons.compat.XenTextCompat;
import ellalin.xenaddons.config.VisualWordsChatStore;

/**
 * A chat message is stored with its visual words replaced, and the original is kept for Copy Chat.
 */
@Mixin(ChatComponent.class)
public class MixinChatComponentVisualWords {
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true)
    private Component xenaddons$replaceVisualWords(Component message) {
        Component replaced = XenTextCompat.replaceText(message);
        if (replaced != message) VisualWordsChatStore.put(replaced, message);
        return replaced;
    }
}
