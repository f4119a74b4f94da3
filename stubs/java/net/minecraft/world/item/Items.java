// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register("air").value();
    public static final Item ENDER_PEARL = BuiltInRegistries.ITEM.register("ender_pearl").value();
    public static final Item ENCHANTED_BOOK = BuiltInRegistries.ITEM.register("enchanted_book").value();
    public static final Item TNT = BuiltInRegistries.ITEM.register("tnt").value();

    private Items() {
    }
}
