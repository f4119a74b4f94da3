// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only six blocks here; the real class holds every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register("air").value();
    public static final Block CHEST = BuiltInRegistries.BLOCK.register("chest").value();
    public static final Block TRAPPED_CHEST = BuiltInRegistries.BLOCK.register("trapped_chest").value();
    public static final Block LEVER = BuiltInRegistries.BLOCK.register("lever").value();
    public static final Block PLAYER_HEAD = BuiltInRegistries.BLOCK.register("player_head").value();
    public static final Block SKELETON_SKULL = BuiltInRegistries.BLOCK.register("skeleton_skull").value();

    private Blocks() {
    }
}
