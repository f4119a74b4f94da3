// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import xenhost.game.Out;

/**
 * The chat: each message added is printed, newest last.
 */
public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private int ticks;

    public void addMessage(Component message) {
        allMessages.add(0, new GuiMessage(ticks, message));
        Out.print("chat", message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void tick() {
        ticks++;
    }
}
