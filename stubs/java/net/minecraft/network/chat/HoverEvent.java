// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.chat;

public sealed interface HoverEvent permits HoverEvent.ShowText {
    record ShowText(Component value) implements HoverEvent {
    }
}
