// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

public record GuiMessage(int addedTime, Component content) {
}
