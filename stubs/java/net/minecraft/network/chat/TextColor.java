// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() {
        return value;
    }
}
