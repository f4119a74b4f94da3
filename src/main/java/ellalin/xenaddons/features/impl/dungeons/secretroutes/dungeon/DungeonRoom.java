package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

import java.util.List;

/**
 * A room the scanner identified: its data, the cells it covers and which way it is turned (the
 * corner holding the marker block: NW, NE, SE or SW).
 */
public class DungeonRoom {
    public final RoomData data;
    public final String rotation;
    public final List<RoomComponent> roomComponents;

    public DungeonRoom(RoomData data, String rotation, List<RoomComponent> roomComponents) {
        this.data = data;
        this.rotation = rotation;
        this.roomComponents = roomComponents;
    }

    public String getName() {
        return data.name();
    }
}
