// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
