package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonRoom;

/**
 * Holds the route of the room the player is in: null outside an identified room or in a room with
 * no route.
 */
public class OnEnterNewRoom {
    public static Room currentRoom;

    public static void onEnter(DungeonRoom room) {
        SecretUtils.resetValues();
        SecretRoutesEvents.resetState();
        Room next = room == null ? null : new Room(room.getName());
        currentRoom = next != null && next.currentSecretRoute != null ? next : null;
    }
}
