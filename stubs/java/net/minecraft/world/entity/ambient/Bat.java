// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity.ambient;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Bat extends Entity {
    public Bat() {
        super(Component.literal("Bat"));
    }
}
