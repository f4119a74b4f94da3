// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL, SYSTEM, HIDDEN
}
