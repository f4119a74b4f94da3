// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import xenhost.game.Out;

public class ClientLevel extends Level {
    private final Scoreboard scoreboard = new Scoreboard();

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int entityId, Entity.RemovalReason reason) {
        // An id with no entity is ignored; the print is this stub's own.
        Entity removed = entities.remove(entityId);
        if (removed != null) Out.print("entity removed", removed.getName().getString() + " " + reason);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities.values();
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
