// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
