// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register("air");

    private Items() {
    }
}
