/*
 * Tracks which dungeon room the player is in. init registers the hooks: joining or leaving a
 * server resets the state, and every tenth client tick runs scan. scan turns the player's block
 * position into a grid-cell centre and, only when that centre changes, identifies the cell by its
 * core and corner marker. setRoom stores the result in currentRoom, passes it to
 * DungeonRoomManager and always notifies OnEnterNewRoom, even when the result is null.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.joml.Vector2i;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import ellalin.xenaddons.XenAddons;
import ellalin.xenaddons.features.impl.dungeons.DungeonRoomManager;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.LocationUtils;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.OnEnterNewRoom;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.SecretRouteProgressTracker;

/**
 * Finds the room the player stands in. Rooms lie on a 32-block grid from (-200, -200); a room is
 * known by its core, a hash of the blocks in the column at its centre, looked up in the shipped
 * room table, and turned by the corner that holds a blue terracotta marker.
 */
public class DungeonScanner {
    private static final int GRID_START = -200;
    private static final int CELL = 32;
    private static final int ROOM_SIZE = 31;
    private static final String ROOM_TABLE = "/assets/xenaddons/dungeons/rooms.json";
    /**
     * Loaded once when the class initialises; any exception while reading leaves the list empty,
     * so identify then finds no room.
     */
    private static final List<RoomData> ROOMS = loadRooms();

    public static DungeonRoom currentRoom;
    /**
     * Null means nothing has been scanned since the last reset, so the next scan identifies its
     * cell whatever that cell is.
     */
    private static Vector2i lastCentre;
    private static int tickCounter;

    private static List<RoomData> loadRooms() {
        try (InputStream in = DungeonScanner.class.getResourceAsStream(ROOM_TABLE)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<List<RoomData>>() { }.getType());
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to load the dungeon room table", e);
            return List.of();
        }
    }

    public static void init() {
        LocationUtils.init();
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // At the usual 20 client ticks a second, this scans about twice a second.
            if (++tickCounter % 10 == 0) scan(client);
        });
    }

    /**
     * Leaving the dungeon clears the room and the finished-room memory, so the next run starts
     * fresh.
     */
    private static void reset() {
        lastCentre = null;
        setRoom(null);
        SecretRouteProgressTracker.clear();
    }

    private static void scan(Minecraft client) {
        if (client.player == null || client.level == null || !LocationUtils.isInDungeons()) {
            // Resets only once after leaving, since reset nulls lastCentre; later scans outside
            // the dungeon skip it.
            if (lastCentre != null) reset();
            return;
        }
        Vector2i centre = getRoomCentre((int) Math.floor(client.player.getX()), (int) Math.floor(client.player.getZ()));
        // A cell is identified once per visit: staying in it, even after a null result, does not
        // rescan until another cell is entered.
        if (centre.equals(lastCentre)) return;
        lastCentre = centre;
        setRoom(identify(client.level, centre));
    }

    private static void setRoom(DungeonRoom room) {
        currentRoom = room;
        if (room != null) {
            DungeonRoomManager.setRoomName(room.getName());
            DungeonRoomManager.setRotation(room.rotation);
            // A room from identify holds one cell, the scanned centre, so index 0 is that centre;
            // the y passed on is always 0.
            RoomComponent cell = room.roomComponents.get(0);
            DungeonRoomManager.updateCurrentRoom(new Vec3(cell.x(), 0, cell.z()));
        }
        // Null is passed on too, so listeners learn that no room is current.
        OnEnterNewRoom.onEnter(room);
    }

    private static DungeonRoom identify(Level level, Vector2i centre) {
        int core = coreOf(level, centre.x, centre.y);
        for (RoomData data : ROOMS) {
            // Table order decides: the first entry listing this core wins, and entries without
            // cores are skipped.
            if (data.cores() != null && data.cores().contains(core)) {
                String rotation = rotationOf(level, centre);
                // Without a marker in any corner, the cell counts as unknown even though its core
                // matched.
                return rotation == null ? null : new DungeonRoom(data, rotation, List.of(new RoomComponent(centre.x, centre.y)));
            }
        }
        return null;
    }

    /**
     * The hash of "y:block;" for each block that is not air in the column, from y 0 up to 255.
     */
    static int coreOf(Level level, int x, int z) {
        StringBuilder column = new StringBuilder();
        for (int y = 0; y < 256; y++) {
            Block block = level.getBlockState(new BlockPos(x, y, z)).getBlock();
            // A column holding only stone at y 0 and 1 gives
            // "0:minecraft:stone;1:minecraft:stone;", and String.hashCode of that text is the
            // core.
            if (block != Blocks.AIR) column.append(y).append(':').append(BuiltInRegistries.BLOCK.getKey(block)).append(';');
        }
        return column.toString().hashCode();
    }

    private static String rotationOf(Level level, Vector2i centre) {
        // ROOM_SIZE / 2 is 15, so for a centre of -185 minX is -200 and maxX is -170.
        int minX = centre.x - ROOM_SIZE / 2;
        int minZ = centre.y - ROOM_SIZE / 2;
        int maxX = minX + ROOM_SIZE - 1;
        int maxZ = minZ + ROOM_SIZE - 1;
        // Corners are tried in this order; the first holding a marker wins.
        if (hasMarker(level, minX, minZ)) return "NW";
        if (hasMarker(level, maxX, minZ)) return "NE";
        if (hasMarker(level, maxX, maxZ)) return "SE";
        if (hasMarker(level, minX, maxZ)) return "SW";
        return null;
    }

    private static boolean hasMarker(Level level, int x, int z) {
        // If the registry has no blue terracotta, marker is null and no column matches.
        Block marker = BuiltInRegistries.BLOCK.getOptional(net.minecraft.resources.Identifier.withDefaultNamespace("blue_terracotta")).orElse(null);
        for (int y = 0; y < 256; y++) {
            if (marker != null && level.getBlockState(new BlockPos(x, y, z)).getBlock() == marker) return true;
        }
        return false;
    }

    /**
     * The centre of the grid cell holding x, z; for example x = -180 lies in the cell from -200,
     * whose centre is -185.
     */
    public static Vector2i getRoomCentre(int x, int z) {
        // floorDiv keeps negative offsets in the right cell: z = -201 gives floorDiv(-1, 32) = -1,
        // a cell from -232 with centre -217; z = 50 gives 250 / 32 = 7, a cell from 24 with centre
        // 39.
        return new Vector2i(Math.floorDiv(x - GRID_START, CELL) * CELL + GRID_START + ROOM_SIZE / 2,
                Math.floorDiv(z - GRID_START, CELL) * CELL + GRID_START + ROOM_SIZE / 2);
    }
}
