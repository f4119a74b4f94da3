/*
 * Keeps the current dungeon room's name, rotation and grid corner as static state and uses them to
 * map room-relative coordinates to world coordinates. updateCurrentRoom and setRotation must be
 * called first for the mapping to match the room.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.awt.Point;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class DungeonRoomManager {
	private static String roomName = "undefined";
	private static String rotation = "NW";
	private static Point corner = new Point(0, 0);

	// Snaps the position to the 32-block room grid and stores the room's corner
	public static void updateCurrentRoom(Vec3 pos) {
		// For example, x = 40.2 shifts to 48.7, in the cell from gridX = 32, and the corner is 24;
		// x = -41 shifts to -32.5, in the cell from -64.
		double shiftedX = pos.x + 8.5;
		double shiftedZ = pos.z + 8.5;
		int gridX = Math.floorDiv((int) Math.floor(shiftedX), 32) * 32;
		int gridZ = Math.floorDiv((int) Math.floor(shiftedZ), 32) * 32;
		// Point.y holds the z coordinate of the corner.
		corner = new Point(gridX - 8, gridZ - 8);
	}

	public static String getRoomName() {
		return roomName;
	}

	public static void setRoomName(String name) {
		roomName = name;
	}

	public static String getRotation() {
		return rotation;
	}

	public static void setRotation(String rot) {
		rotation = rot;
	}

	public static Point getCorner() {
		return corner;
	}

	/**
	 * Each rotation turns the relative x and z around the corner; for example, "NE" with corner
	 * (24, 40) maps (3, y, 5) to (19, y, 43). Any other rotation string leaves x and z at 0.
	 */
	public static BlockPos relativeToActual(int relX, int relY, int relZ) {
		int x = 0;
		int z = 0;
		switch (rotation) {
			case "NW":
				x = relX + corner.x;
				z = relZ + corner.y;
				break;
			case "NE":
				x = -(relZ - corner.x);
				z = relX + corner.y;
				break;
			case "SE":
				x = -(relX - corner.x);
				z = -(relZ - corner.y);
				break;
			case "SW":
				x = relZ + corner.x;
				z = -(relX - corner.y);
				break;
		}
		return new BlockPos(x, relY, z);
	}

	/**
	 * Uses the same mapping as the int overload but keeps fractional positions.
	 */
	public static Vec3 relativeToActual(double relX, double relY, double relZ) {
		double x = 0.0;
		double z = 0.0;
		switch (rotation) {
			case "NW":
				x = relX + corner.x;
				z = relZ + corner.y;
				break;
			case "NE":
				x = -(relZ - corner.x);
				z = relX + corner.y;
				break;
			case "SE":
				x = -(relX - corner.x);
				z = -(relZ - corner.y);
				break;
			case "SW":
				x = relZ + corner.x;
				z = -(relX - corner.y);
				break;
		}
		return new Vec3(x, relY, z);
	}
}
