// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import xenhost.game.Out;

/**
 * The connection to the server: what the client sends is printed.
 */
public class ClientPacketListener {
    public void sendCommand(String command) {
        Out.print("sent command", command);
    }

    public void sendChat(String message) {
        Out.print("sent chat", message);
    }

    /**
     * A command from a click that the player did not type; the real client may ask first.
     */
    public void sendUnattendedCommand(String command, Screen screen) {
        Out.print("unattended command", command);
    }
}
