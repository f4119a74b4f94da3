// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
