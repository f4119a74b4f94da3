// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * ALLOW_* listeners may hide a message (any false hides it); GAME and CHAT see the shown ones.
 */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {
    }

    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
                for (AllowChat listener : listeners) {
                    if (!listener.allowReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)) return false;
                }
                return true;
            });

    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class, listeners -> (message, overlay) -> {
        for (AllowGame listener : listeners) {
            if (!listener.allowReceiveGameMessage(message, overlay)) return false;
        }
        return true;
    });

    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class, listeners -> (message, overlay) -> {
        for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
    });

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender, ChatType.Bound params, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
