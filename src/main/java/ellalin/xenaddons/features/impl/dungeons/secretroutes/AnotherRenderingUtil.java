package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import ellalin.xenaddons.compat.XenCameraCompat;
import ellalin.xenaddons.utils.RenderUtils;

/**
 * Runs preRenderCallback once a frame in the level render, and draws the route's boxes and lines
 * while it runs, with the width and fill alpha the module copies in.
 */
public class AnotherRenderingUtil {
    public static Runnable preRenderCallback;
    public static float boxLineWidth = 2.0f;
    public static float filledBoxAlpha = 1.0f;
    private static LevelRenderContext context;

    public static void register() {
        LevelRenderEvents.END_MAIN.register(renderContext -> {
            if (preRenderCallback == null) return;
            context = renderContext;
            try {
                preRenderCallback.run();
            } finally {
                context = null;
            }
        });
    }

    private static Vec3 cameraPos() {
        return XenCameraCompat.getPos(Minecraft.getInstance().gameRenderer.getMainCamera());
    }

    /**
     * A full block is filled at filledBoxAlpha; otherwise the block's outline is drawn.
     */
    public static void drawBlock(BlockPos pos, int rgb, boolean fullBlock) {
        if (context == null) return;
        AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
        int alpha = fullBlock ? Math.round(filledBoxAlpha * 255) : 0xFF;
        RenderUtils.drawBox(context.poseStack(), context.bufferSource(), cameraPos(), box, (alpha << 24) | (rgb & 0xFFFFFF), fullBlock);
    }

    public static void drawLine(Vec3 start, Vec3 end, int argb) {
        if (context == null) return;
        RenderUtils.drawLine(context.poseStack(), context.bufferSource(), cameraPos(), start, end, argb, boxLineWidth);
    }
}
