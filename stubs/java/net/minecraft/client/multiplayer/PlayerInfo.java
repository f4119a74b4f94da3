// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

/**
 * One entry of the tab list.
 */
public class PlayerInfo {
    private final GameProfile profile;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, Component tabListDisplayName) {
        this.profile = profile;
        this.tabListDisplayName = tabListDisplayName;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }
}
