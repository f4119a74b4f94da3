// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundEntityEventPacket {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(int entityId, byte eventId) {
        this.entityId = entityId;
        this.eventId = eventId;
    }

    public byte getEventId() {
        return eventId;
    }

    public Entity getEntity(Level level) {
        return level.getEntity(entityId);
    }
}
