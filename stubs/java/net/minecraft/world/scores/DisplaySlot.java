// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
