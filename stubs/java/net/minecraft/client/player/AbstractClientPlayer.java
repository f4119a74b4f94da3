// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(GameProfile profile) {
        super(profile);
    }
}
