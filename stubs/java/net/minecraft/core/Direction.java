// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
