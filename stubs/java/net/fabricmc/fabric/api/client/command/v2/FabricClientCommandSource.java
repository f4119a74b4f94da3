// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    Minecraft getClient();

    void sendFeedback(Component message);

    void sendError(Component message);
}
