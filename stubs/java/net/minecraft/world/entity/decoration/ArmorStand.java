// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class ArmorStand extends Entity {
    public ArmorStand() {
        super(Component.literal("Armor Stand"));
    }
}
