/*
 * Immutable record of one dungeon room: its name, type, core numbers and counts.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

import java.util.List;

public record RoomData(String name, RoomType type, List<Integer> cores, int crypts, int secrets, int trappedChests) {}
