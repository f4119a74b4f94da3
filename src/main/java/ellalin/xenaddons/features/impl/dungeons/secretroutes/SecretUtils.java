/*
 * Turns route JSON into world-space draw calls through AnotherRenderingUtil. Each position is read
 * with toBlockPos, moved from room-relative to world coordinates with the current room's direction
 * and corner, and drawn as a block box or a line in a fixed colour for its kind. The module's
 * settings decide which groups and secret types are drawn and whether each fills its block.
 * renderSecrets walks the whole route of OnEnterNewRoom.currentRoom, renderingCallback draws a
 * single step, and renderLockedChestLever draws the lever that Room sets when a step is entered.
 * All of these draw only while AnotherRenderingUtil's level-render context is set.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import ellalin.xenaddons.features.impl.dungeons.SecretRoutesModule;
import ellalin.xenaddons.settings.BooleanSetting;

/**
 * Draws route steps. A step may hold "locations" (the line to walk), waypoint groups "etherwarps",
 * "mines", "interacts", "superbooms" and "enderpearls" (lists of [x, y, z]), its "secret" and the
 * "lever" that opens a locked chest; every position is room-relative.
 */
public class SecretUtils {
    /**
     * lastInteract and renderLever are cleared by resetValues on each room entry; currentLeverPos
     * is rewritten by Room every time it changes step.
     */
    public static BlockPos lastInteract;
    public static boolean renderLever;
    public static BlockPos currentLeverPos;

    /**
     * RGB only. drawBlock adds the alpha: opaque for outlines, filledBoxAlpha for filled blocks.
     */
    private static final int ETHERWARP = 0x9933FF;
    private static final int MINE = 0x8B4513;
    private static final int INTERACT = 0x3399FF;
    private static final int SUPERBOOM = 0xFF3333;
    private static final int ENDERPEARL = 0x33FFCC;
    private static final int SECRET_ITEM = 0x33FF33;
    private static final int SECRET_INTERACT = 0x0066FF;
    private static final int SECRET_BAT = 0xFFFF33;
    private static final int LEVER = 0xFFAA00;

    public static void resetValues() {
        renderLever = false;
        lastInteract = null;
    }

    static BlockPos toBlockPos(JsonArray location) {
        // Reads the first three entries as x, y, z; any further entries are ignored.
        return new BlockPos(location.get(0).getAsInt(), location.get(1).getAsInt(), location.get(2).getAsInt());
    }

    private static BlockPos actual(BlockPos relative) {
        // Reads the room's rotation and corner afresh on every call, so positions follow whichever
        // room DungeonRoomManager currently holds.
        return RoomRotationUtils.relativeToActual(relative, RoomDirectionUtils.roomDirection(), RoomDirectionUtils.roomCorner());
    }

    private static Vec3 centre(BlockPos pos) {
        // The block centre, so lines pass through the middle of blocks rather than their corners.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * Every secret of the route, each in its type's colour.
     */
    public static void renderSecrets() {
        Room room = OnEnterNewRoom.currentRoom;
        if (room == null || room.currentSecretRoute == null) return;
        for (JsonElement step : room.currentSecretRoute) {
            if (step.isJsonObject() && step.getAsJsonObject().has("secret")) renderSecret(step.getAsJsonObject().getAsJsonObject("secret"), true);
        }
    }

    public static void renderingCallback(JsonObject step, int index) {
        SecretRoutesModule module = SecretRoutesModule.INSTANCE;
        int lineColor = module.lineColor.getValue();
        if (module.renderLines.getValue() && step.has("locations")) {
            JsonArray points = step.getAsJsonArray("locations");
            // Joins consecutive pairs, so n points give n - 1 segments; for example 4 points draw
            // 0-1, 1-2 and 2-3, while one point or none draws nothing.
            for (int i = 0; i + 1 < points.size(); i++) {
                AnotherRenderingUtil.drawLine(centre(actual(toBlockPos(points.get(i).getAsJsonArray()))),
                        centre(actual(toBlockPos(points.get(i + 1).getAsJsonArray()))), lineColor);
            }
        }
        renderGroup(step, "etherwarps", module.renderEtherwarps, module.etherwarpFullBlock, ETHERWARP);
        renderGroup(step, "mines", module.renderMines, module.mineFullBlock, MINE);
        renderGroup(step, "interacts", module.renderInteracts, module.interactsFullBlock, INTERACT);
        renderGroup(step, "superbooms", module.renderSuperboom, module.superboomsFullBlock, SUPERBOOM);
        renderGroup(step, "enderpearls", module.renderEnderpearls, module.enderpearlFullBlock, ENDERPEARL);
        if (step.has("secret")) {
            JsonObject secret = step.getAsJsonObject("secret");
            renderSecret(secret, false);
            // The waypoint line runs from the player to the secret of the step being done.
            Minecraft mc = Minecraft.getInstance();
            // Only the step at the room's current index gets the line. With no room the -1 matches
            // no step index, so nothing is drawn. The line starts at the player's position.
            if (module.playerWaypointLine.getValue() && mc.player != null && secret.has("location")
                    && index == (OnEnterNewRoom.currentRoom != null ? OnEnterNewRoom.currentRoom.currentSecretIndex : -1)) {
                AnotherRenderingUtil.drawLine(new Vec3(mc.player.getX(), mc.player.getY(), mc.player.getZ()),
                        centre(actual(toBlockPos(secret.getAsJsonArray("location")))), lineColor);
            }
        }
    }

    private static void renderGroup(JsonObject step, String key, BooleanSetting enabled, BooleanSetting fullBlock, int color) {
        // A group is drawn only when its render setting is on and the step has that key; each
        // point becomes one block.
        if (!enabled.getValue() || !step.has(key)) return;
        for (JsonElement point : step.getAsJsonArray(key)) {
            AnotherRenderingUtil.drawBlock(actual(toBlockPos(point.getAsJsonArray())), color, fullBlock.getValue());
        }
    }

    /**
     * The type filters apply to a step's secret; "All secrets" draws every one of them.
     */
    private static void renderSecret(JsonObject secret, boolean all) {
        // Secrets that lack a location or a type are skipped entirely.
        if (!secret.has("location") || !secret.has("type")) return;
        SecretRoutesModule module = SecretRoutesModule.INSTANCE;
        BlockPos pos = actual(toBlockPos(secret.getAsJsonArray("location")));
        // The type is lower-cased before matching; any other type hits the empty default and draws
        // nothing.
        switch (secret.get("type").getAsString().toLowerCase()) {
            case "item" -> {
                if (all || module.renderSecretsItem.getValue()) AnotherRenderingUtil.drawBlock(pos, SECRET_ITEM, module.secretsItemFullBlock.getValue());
            }
            case "interact" -> {
                if (all || module.renderSecretInteract.getValue()) AnotherRenderingUtil.drawBlock(pos, SECRET_INTERACT, module.secretsInteractFullBlock.getValue());
            }
            case "bat" -> {
                if (all || module.renderSecretBat.getValue()) AnotherRenderingUtil.drawBlock(pos, SECRET_BAT, module.secretsBatFullBlock.getValue());
            }
            default -> {
            }
        }
    }

    /**
     * After "That chest is locked", the lever that opens it, until it is pulled.
     */
    public static void renderLockedChestLever() {
        // The lever position is room-relative like the others, so it is converted here, and it is
        // always drawn as an opaque outline.
        if (renderLever && currentLeverPos != null) AnotherRenderingUtil.drawBlock(actual(currentLeverPos), LEVER, false);
    }
}
