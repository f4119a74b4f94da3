/*
 * Announces in party chat each position from DungeonUtils.positionDefinitions the first time,
 * inside a dungeon, that the local player passes both its class check and its position check, and
 * can also draw a fixed set of marker boxes in the world. onTick walks the definitions on every
 * client tick, records announced ids in announcedPositions so each fires once, and keeps sends at
 * least 500 ms apart. The map is cleared on leaving the dungeon or on disabling. onWorldRender
 * draws ZONE_BOXES apart from the announcement logic and colours each box by whether the player's
 * bounding box overlaps it.
 */
package ellalin.xenaddons.features.impl.dungeons;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;

import ellalin.xenaddons.compat.XenCameraCompat;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;
import ellalin.xenaddons.utils.RenderUtils;

public class PosMsgModule extends Module {

    private static final int ZONE_COLOR_IDLE = 0xAAFF4444;
    private static final int ZONE_COLOR_ACTIVE = 0xAA00FF66;

    /**
     * Only true is ever stored, so the presence of an id means it was already announced during
     * this dungeon stay.
     */
    private final Map<String, Boolean> announcedPositions = new HashMap<>();
    private final BooleanSetting showZones = new BooleanSetting("Show Zones", false);

    /**
     * Time of the last send in milliseconds, shared by all positions for the 500 ms spacing.
     */
    private long lastSendTime = 0;

    public PosMsgModule() {
        super("Pos Message", "Sends a chat message when you reach specific points in F7/M7", Category.DUNGEON);
        registerSetting(showZones);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!this.isEnabled()) return;
            this.onTick();
        });

        LevelRenderEvents.END_MAIN.register(this::onWorldRender);
    }

    private void onTick() {
        if (!DungeonUtils.inDungeon()) {
            // Leaving the dungeon re-arms every position for the next run.
            if (!announcedPositions.isEmpty()) announcedPositions.clear();
            return;
        }

        LocalPlayer player = mc.player;
        // Nothing is announced while the player is invisible.
        if (player == null || player.isInvisible()) return;

        String playerClass = DungeonUtils.getPlayerClass(player);
        // An unknown class becomes the empty string, so checkCondition receives a string rather
        // than null.
        if (playerClass == null) playerClass = "";

        for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
            boolean announced = announcedPositions.getOrDefault(pos.id, false);

            if (announced) continue;

            // AtP5 is only announced once the healer has been at mid this run
            if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;

            boolean classCondition = pos.checkCondition.apply(playerClass);
            // checkPosition is only evaluated when the class check passes.
            boolean positionCondition = classCondition && pos.checkPosition.apply(player);

            if (classCondition && positionCondition) {
                // A match within 500 ms of the last send is skipped without being recorded and is
                // retried on later ticks while the player stays there; e.g. two positions matched
                // on the same tick go out at least 500 ms apart.
                if (System.currentTimeMillis() - lastSendTime < 500) continue;

                // The id is recorded even when there is no connection, so that position is not
                // retried, but the local info line still shows.
                announcedPositions.put(pos.id, true);
                lastSendTime = System.currentTimeMillis();

                String cmd = "pc " + pos.messageText;
                if (mc.getConnection() != null) {
                    mc.getConnection().sendCommand(cmd);
                }
                ChatUtils.info("Announcing -> " + pos.messageText);
            }
        }
    }

    @Override
    public void onDisable() {
        announcedPositions.clear();
    }

    /**
     * Runs at the end of the main level render pass; each frame allocates its own 128 KiB buffer,
     * flushes it with endBatch and frees it when the try block closes.
     */
    private void onWorldRender(LevelRenderContext context) {
        if (!this.isEnabled() || !showZones.getValue()) return;
        if (!DungeonUtils.inDungeon()) return;
        if (mc.player == null || mc.level == null || mc.gameRenderer == null) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        if (camera == null) return;

        var cameraPos = XenCameraCompat.getPos(camera);

        try (ByteBufferBuilder allocator = new ByteBufferBuilder(131072)) {
            MultiBufferSource.BufferSource consumers = MultiBufferSource.immediate(allocator);

            AABB playerBox = mc.player.getBoundingBox();
            for (AABB zone : ZONE_BOXES) {
                boolean inside = intersects(zone, playerBox);
                int color = inside ? ZONE_COLOR_ACTIVE : ZONE_COLOR_IDLE;
                RenderUtils.drawBox(context.poseStack(), consumers, cameraPos, zone, color, false);
            }

            consumers.endBatch();
        }
    }

    /**
     * Inclusive overlap test on all three axes that relies on a having min below max, which box()
     * ensures for every zone.
     */
    private static boolean intersects(AABB a, AABB b) {
        return b.maxX >= a.minX
                && b.minX <= a.maxX
                && b.maxY >= a.minY
                && b.minY <= a.maxY
                && b.maxZ >= a.minZ
                && b.minZ <= a.maxZ;
    }

    /**
     * Orders each pair of coordinates so the box has min below max whatever order the corners are
     * given in.
     */
    private static AABB box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AABB(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2), Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }

    /**
     * Cube of half-size r around the centre; e.g. sphereBox(69.5, 109, 121.5, 0.4999) spans x
     * 69.0001 to 69.9999, inside the block from 69 to 70.
     */
    private static AABB sphereBox(double cx, double cy, double cz, double r) {
        return box(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
    }

    /**
     * Used only by onWorldRender; announcements are decided by DungeonUtils.positionDefinitions,
     * not by these boxes.
     */
    private static final AABB[] ZONE_BOXES = {
            // start room -> ee1[dark]
            box(106, 118, 92, 110, 122, 96),
            // ee2
            box(49, 108, 129, 58, 115, 133),
            // hee2
            box(59, 132, 138, 62, 135, 143),

            // arc
            sphereBox(69.5, 109, 121.5, 0.4999),
            sphereBox(67.5, 109, 121.5, 0.4999),
            sphereBox(48.5, 109, 121.5, 0.4999),
            sphereBox(46.5, 109, 121.5, 0.4999),

            // hee4[dark]
            box(63, 132, 146, 66, 133, 147),
            // ee3
            box(0, 108, 98, 4, 115, 107),

            // ice spray
            sphereBox(18.5, 121.5, 91.5, 0.45),
            sphereBox(18.5, 121.5, 92.5, 0.45),
            sphereBox(18.5, 121.5, 93.5, 0.45),
            sphereBox(18.5, 121.5, 94.5, 0.45),
            sphereBox(18.5, 121.5, 95.5, 0.45),
            sphereBox(18.5, 121.5, 96.5, 0.45),
            sphereBox(18.5, 121.5, 97.5, 0.45),
            sphereBox(18.5, 121.5, 98.5, 0.45),
            sphereBox(18.5, 121.5, 99.5, 0.45),

            // end room platform
            sphereBox(-0.5, 120, 77.5, 1.5),
            // end room crystal
            sphereBox(58, 120, 122, 0.75),

            // mid
            box(52, 113, 49, 57, 117, 53),
            // tunnel
            box(41, 110, 59, 68, 150, 117),

            // p5
            sphereBox(63.5, 127, 35.5, 1.5),
            box(47, 64, 69, 61.999, 75, 83.999),
            box(91, 129, 44, 93, 133, 46)
    };
}
