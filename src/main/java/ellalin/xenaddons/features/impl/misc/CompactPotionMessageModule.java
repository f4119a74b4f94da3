/*
 * Replaces potion-effect chat lines with a shorter form. Listeners for game messages and player
 * chat pass each message to CompactPotionMessageProcessor while the module is enabled. When that
 * returns a different component, the original is blocked and the compacted text is added as a
 * client system message.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;

public class CompactPotionMessageModule extends Module {
    /**
     * Static guard so that listeners are registered once even if several instances are built. The
     * enabled module is looked up each time a message arrives.
     */
    private static boolean listenersRegistered = false;

    public CompactPotionMessageModule() {
        super("Compact Potion Message", "Shorten chat messages about player potion effects", Category.MISC);

        if (!listenersRegistered) {
            listenersRegistered = true;

            ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
                CompactPotionMessageModule module = ModuleManager.getModule(CompactPotionMessageModule.class);
                if (module == null || !module.isEnabled()) {
                    return true;
                }

                Component compacted = CompactPotionMessageProcessor.compact(message);
                // Identity comparison: the processor returning the same object means no change, so
                // the message passes through untouched.
                if (compacted == message) {
                    return true;
                }

                Minecraft client = Minecraft.getInstance();
                if (client.gui != null) {
                    client.gui.getChat().addClientSystemMessage(compacted);
                }
                // Returning false blocks the original message; its compacted replacement was
                // already added above.
                return false;
            });

            // Player chat is handled the same way, and its compacted form is also shown as a
            // client system message.
            ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
                CompactPotionMessageModule module = ModuleManager.getModule(CompactPotionMessageModule.class);
                if (module == null || !module.isEnabled()) {
                    return true;
                }

                Component compacted = CompactPotionMessageProcessor.compact(message);
                if (compacted == message) {
                    return true;
                }

                Minecraft client = Minecraft.getInstance();
                if (client.gui != null) {
                    client.gui.getChat().addClientSystemMessage(compacted);
                }
                return false;
            });
        }
    }
}
