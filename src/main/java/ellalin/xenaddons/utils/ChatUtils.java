/*
 * Helpers that show messages to the local player in chat or on the action bar, with the mod tag
 * and a colour code picked by message type in front. Every send does nothing when there is no
 * local player.
 */
package ellalin.xenaddons.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatUtils {

    /**
     * Minecraft § formatting codes: dark grey brackets around gold text, after which the type's
     * colour code sets the colour of the message.
     */
    public static final String PREFIX = "§8[§6XenAddons§8] ";

    /**
     * Each constant holds the formatting code placed before the message text.
     */
    public enum MessageType {
        INFO("§e"), SUCCESS("§a"), ERROR("§c"), WARNING("§6");

        private final String color;

        MessageType(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public static void sendMessage(String message, MessageType type) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, for example before a world is joined, the message is dropped without an
        // error.
        if (mc.player != null) {
            String formatted = PREFIX + type.getColor() + message;
            // Shows the text in the local chat; nothing is sent to the server.
            mc.player.sendSystemMessage(Component.literal(formatted));
        }
    }

    public static void sendActionBar(String message, MessageType type) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String formatted = PREFIX + type.getColor() + message;
            // Shows the text above the hotbar instead of in chat.
            mc.player.sendOverlayMessage(Component.literal(formatted));
        }
    }

    /**
     * Chat shorthands for each type; only SUCCESS also has an action-bar shorthand.
     */
    public static void info(String message) { sendMessage(message, MessageType.INFO); }
    public static void success(String message) { sendMessage(message, MessageType.SUCCESS); }
    public static void error(String message) { sendMessage(message, MessageType.ERROR); }
    public static void warning(String message) { sendMessage(message, MessageType.WARNING); }

    public static void successActionBar(String message) {
        sendActionBar(message, MessageType.SUCCESS);
    }
}
