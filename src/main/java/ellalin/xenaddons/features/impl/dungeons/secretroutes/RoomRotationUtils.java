/*
 * Converts between room-relative coordinates and world coordinates for a room whose corner is a
 * Point holding world x and z, rotated by one of four direction letters. The relativeToActual and
 * actualToRelative methods invert each other for the same direction and corner, and each has an
 * int BlockPos version and a double Triple version. Y always passes through unchanged. A null
 * corner means the origin and a null direction means "S". Any direction other than W, N or E takes
 * the unrotated default.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import java.awt.Point;

import net.minecraft.core.BlockPos;

import ellalin.xenaddons.features.impl.dungeons.secretroutes.multistorage.Triple;

public class RoomRotationUtils {
    public static BlockPos relativeToActual(BlockPos relative, String direction, Point corner) {
        if (corner == null) corner = new Point(0, 0);
        if (direction == null) direction = "S";

        // Point stores doubles, so the int versions truncate the corner toward zero.
        int cx = (int) corner.getX();
        int cz = (int) corner.getY();
        int rx = relative.getX();
        int ry = relative.getY();
        int rz = relative.getZ();

        switch (direction) {
            // With corner (100, 200) and relative (3, 5, 7), W gives (93, 5, 203), N gives (97, 5,
            // 193), E gives (107, 5, 197), and S gives (103, 5, 207).
            case "W":
                return new BlockPos(cx - rz, ry, cz + rx);
            case "N":
                return new BlockPos(cx - rx, ry, cz - rz);
            case "E":
                return new BlockPos(cx + rz, ry, cz - rx);
            default:
                return new BlockPos(cx + rx, ry, cz + rz);
        }
    }

    public static Triple<Double, Double, Double> relativeToActual(double rx, double ry, double rz, String direction, Point corner) {
        if (corner == null) corner = new Point(0, 0);
        if (direction == null) direction = "S";

        double cx = corner.getX();
        double cz = corner.getY();

        switch (direction) {
            case "W":
                return new Triple<>(cx - rz, ry, cz + rx);
            case "N":
                return new Triple<>(cx - rx, ry, cz - rz);
            case "E":
                return new Triple<>(cx + rz, ry, cz - rx);
            default:
                return new Triple<>(cx + rx, ry, cz + rz);
        }
    }

    public static BlockPos actualToRelative(BlockPos pos, String direction, Point corner) {
        if (corner == null) corner = new Point(0, 0);
        if (direction == null) direction = "S";

        int cx = (int) corner.getX();
        int cz = (int) corner.getY();
        int dx = pos.getX() - cx;
        int dy = pos.getY();
        int dz = pos.getZ() - cz;

        // These are the inverse rotations of relativeToActual. With corner (100, 200), world (93,
        // 5, 203) under W gives dx = -7 and dz = 3, which returns (3, 5, 7).
        switch (direction) {
            case "W":
                return new BlockPos(dz, dy, -dx);
            case "N":
                return new BlockPos(-dx, dy, -dz);
            case "E":
                return new BlockPos(-dz, dy, dx);
            default:
                return new BlockPos(dx, dy, dz);
        }
    }

    public static Triple<Double, Double, Double> actualToRelative(double ax, double ay, double az, String direction, Point corner) {
        if (corner == null) corner = new Point(0, 0);
        if (direction == null) direction = "S";

        double cx = corner.getX();
        double cz = corner.getY();
        double dx = ax - cx;
        double dz = az - cz;

        switch (direction) {
            case "W":
                return new Triple<>(dz, ay, -dx);
            case "N":
                return new Triple<>(-dx, ay, -dz);
            case "E":
                return new Triple<>(-dz, ay, dx);
            default:
                return new Triple<>(dx, ay, dz);
        }
    }
}
