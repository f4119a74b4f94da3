// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.scores;

public class Objective {
}
