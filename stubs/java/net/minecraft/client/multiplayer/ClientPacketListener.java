// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import xenhost.game.Out;

/**
 * The connection to the server: what the client sends is printed; the tab list is what the stand-in
 * game was told.
 */
public class ClientPacketListener {
    private final List<PlayerInfo> listedPlayers = new ArrayList<>();

    public void sendCommand(String command) {
        Out.print("sent command", command);
    }

    /**
     * A command from a click that the player did not type; the real client may ask first.
     */
    public void sendUnattendedCommand(String command, Screen screen) {
        Out.print("unattended command", command);
    }

    public List<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers;
    }

    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && packet.getEventId() == 3 && packet.getEntity(mc.level) != null) {
            Out.print("entity event", packet.getEntity(mc.level).getName().getString() + " died");
        }
    }
}
