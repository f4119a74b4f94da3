// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import xenhost.game.Out;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(GameProfile profile, ClientPacketListener connection) {
        super(profile);
        this.connection = connection;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    public void sendOverlayMessage(Component message) {
        Out.print("action bar", message.getString());
    }

    /**
     * Only prints the sound id, volume and pitch; the game plays the sound at the player's
     * position.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Out.print("sound", sound.location() + " volume " + volume + " pitch " + pitch);
    }
}
