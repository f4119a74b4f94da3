// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class Level {
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public Entity getEntity(int id) {
        return entities.get(id);
    }
}
