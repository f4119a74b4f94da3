package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

/**
 * One cell of the dungeon grid that a room covers, by its centre's world x and z.
 */
public record RoomComponent(int x, int z) {
}
