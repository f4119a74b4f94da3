/*
 * Fixed set of categories that a RoomData record classifies a room by.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

public enum RoomType {
    BLOOD,
    CHAMPION,
    ENTRANCE,
    FAIRY,
    NORMAL,
    PUZZLE,
    RARE,
    TRAP
}
