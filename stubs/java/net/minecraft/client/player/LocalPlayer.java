// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import xenhost.game.Out;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(GameProfile profile, ClientPacketListener connection) {
        super(profile);
        this.connection = connection;
    }

    public void sendSystemMessage(Component message) {
        Out.print("chat", message.getString());
    }

    public void sendOverlayMessage(Component message) {
        Out.print("action bar", message.getString());
    }
}
