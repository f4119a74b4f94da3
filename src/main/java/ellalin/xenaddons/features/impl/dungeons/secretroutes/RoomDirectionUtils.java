package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import java.awt.Point;

import ellalin.xenaddons.features.impl.dungeons.DungeonRoomManager;

/**
 * The current room's turn and pivot corner in the form RoomRotationUtils takes, from the rotation
 * and grid corner DungeonRoomManager holds: NW is S (unturned), NE is W, SE is N and SW is E.
 */
public class RoomDirectionUtils {
    private static final int ROOM_EDGE = 30;

    public static String roomDirection() {
        return switch (DungeonRoomManager.getRotation()) {
            case "NE" -> "W";
            case "SE" -> "N";
            case "SW" -> "E";
            default -> "S";
        };
    }

    /**
     * The corner the room turns about: x is world X and y is world Z.
     */
    public static Point roomCorner() {
        Point min = DungeonRoomManager.getCorner();
        return switch (DungeonRoomManager.getRotation()) {
            case "NE" -> new Point(min.x + ROOM_EDGE, min.y);
            case "SE" -> new Point(min.x + ROOM_EDGE, min.y + ROOM_EDGE);
            case "SW" -> new Point(min.x, min.y + ROOM_EDGE);
            default -> new Point(min.x, min.y);
        };
    }
}
