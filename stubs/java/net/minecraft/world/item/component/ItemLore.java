// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
}
