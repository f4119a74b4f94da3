/*
 * Remembers which scanned dungeon rooms have had their route completed, in a static set of room
 * keys that persists until clear is called.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import java.util.HashSet;
import java.util.Set;

import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonRoom;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonScanner;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.RoomComponent;

public final class SecretRouteProgressTracker {
    private static final Set<String> completedRoomKeys = new HashSet<>();

    private SecretRouteProgressTracker() {
    }

    public static void markCurrentRoomCompleted() {
        String key = getCurrentRoomKey();
        if (key != null) {
            completedRoomKeys.add(key);
        }
    }

    public static boolean isCurrentRoomCompleted() {
        String key = getCurrentRoomKey();
        return key != null && completedRoomKeys.contains(key);
    }

    public static void clear() {
        completedRoomKeys.clear();
    }

    /**
     * Returns null when no room is scanned or it has no data or components, so marking does
     * nothing and the completion check is false.
     */
    private static String getCurrentRoomKey() {
        DungeonRoom room = DungeonScanner.currentRoom;
        if (room == null || room.data == null || room.roomComponents == null || room.roomComponents.isEmpty()) {
            return null;
        }

        // Identify the room by its name and the smallest packed (x, z) of its components
        long minHash = Long.MAX_VALUE;
        for (RoomComponent component : room.roomComponents) {
            // Packs signed x into the high 32 bits and z, masked to unsigned, into the low bits: x
            // = 1, z = -1 gives 0x1FFFFFFFF. The minimum therefore picks the smallest x, then the
            // smallest unsigned z.
            long h = ((long) component.x() << 32) ^ (component.z() & 0xFFFFFFFFL);
            if (h < minHash) {
                minHash = h;
            }
        }

        return room.getName() + "#" + minHash;
    }
}
