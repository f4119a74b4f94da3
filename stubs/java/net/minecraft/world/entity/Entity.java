// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class Entity {
    private final Component name;

    public Entity(Component name) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }
}
