// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.chat;

import java.net.URI;

public sealed interface ClickEvent permits ClickEvent.RunCommand, ClickEvent.OpenUrl {
    record RunCommand(String command) implements ClickEvent {
    }

    record OpenUrl(URI uri) implements ClickEvent {
    }
}
