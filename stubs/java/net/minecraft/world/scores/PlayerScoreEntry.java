// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value) {
    public Component ownerName() {
        return Component.literal(owner);
    }
}
