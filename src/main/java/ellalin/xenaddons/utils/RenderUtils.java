/*
 * Writes camera-relative vertices for world lines and boxes into the line and filled-box layers
 * that XenWorldRenderCompat provides. GUI borders are passed on to XenRender2D. Positions are
 * subtracted from the camera position in double precision before the cast to float, so large world
 * coordinates keep their precision.
 */
package ellalin.xenaddons.utils;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import ellalin.xenaddons.compat.XenWorldRenderCompat;
import ellalin.xenaddons.render.vanilla.XenRender2D;

/**
 * World boxes and lines drawn relative to the camera, and a 1-pixel GUI outline.
 */
public final class RenderUtils {
    private RenderUtils() {
    }

    public static void drawLine(PoseStack matrices, MultiBufferSource consumers, Vec3 cameraPos, Vec3 start, Vec3 end, int color, float width) {
        XenWorldRenderCompat.setLineWidth(width);
        VertexConsumer lines = consumers.getBuffer(XenWorldRenderCompat.normalLineLayer());
        PoseStack.Pose pose = matrices.last();
        // Both vertices carry the segment direction, start to end and not normalised, as their
        // normal. For example, from 0, 64, 0 to 3, 64, 4 the normal is 3, 0, 4.
        float nx = (float) (end.x - start.x);
        float ny = (float) (end.y - start.y);
        float nz = (float) (end.z - start.z);
        lines.addVertex(pose, (float) (start.x - cameraPos.x), (float) (start.y - cameraPos.y), (float) (start.z - cameraPos.z))
                .setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(width);
        lines.addVertex(pose, (float) (end.x - cameraPos.x), (float) (end.y - cameraPos.y), (float) (end.z - cameraPos.z))
                .setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(width);
    }

    /**
     * The twelve edges of the box, or its six faces when filled.
     */
    public static void drawBox(PoseStack matrices, MultiBufferSource consumers, Vec3 cameraPos, AABB box, int color, boolean filled) {
        // x1, y1, z1 is the box's min corner and x2, y2, z2 its max, both relative to the camera.
        float x1 = (float) (box.minX - cameraPos.x);
        float y1 = (float) (box.minY - cameraPos.y);
        float z1 = (float) (box.minZ - cameraPos.z);
        float x2 = (float) (box.maxX - cameraPos.x);
        float y2 = (float) (box.maxY - cameraPos.y);
        float z2 = (float) (box.maxZ - cameraPos.z);
        PoseStack.Pose pose = matrices.last();
        if (filled) {
            VertexConsumer quads = consumers.getBuffer(XenWorldRenderCompat.normalFilledBoxLayer());
            // Six quads of four corners each, 24 vertices in all: bottom and top first, then the
            // two z faces, then the two x faces.
            float[][] faces = {
                    {x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2}, {x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1},
                    {x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1}, {x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2},
                    {x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1}, {x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2}};
            for (float[] face : faces) {
                for (int i = 0; i < 12; i += 3) quads.addVertex(pose, face[i], face[i + 1], face[i + 2]).setColor(color);
            }
            // A filled box gets no outline.
            return;
        }
        // Four edges around the bottom at y1, four around the top at y2, then the four vertical
        // edges, each given by its two endpoints.
        float[][] edges = {
                {x1, y1, z1, x2, y1, z1}, {x2, y1, z1, x2, y1, z2}, {x2, y1, z2, x1, y1, z2}, {x1, y1, z2, x1, y1, z1},
                {x1, y2, z1, x2, y2, z1}, {x2, y2, z1, x2, y2, z2}, {x2, y2, z2, x1, y2, z2}, {x1, y2, z2, x1, y2, z1},
                {x1, y1, z1, x1, y2, z1}, {x2, y1, z1, x2, y2, z1}, {x2, y1, z2, x2, y2, z2}, {x1, y1, z2, x1, y2, z2}};
        VertexConsumer lines = consumers.getBuffer(XenWorldRenderCompat.normalLineLayer());
        for (float[] edge : edges) {
            // As in drawLine, each edge's direction is the normal of both its vertices. Unlike
            // drawLine, no line width is set here.
            float nx = edge[3] - edge[0];
            float ny = edge[4] - edge[1];
            float nz = edge[5] - edge[2];
            lines.addVertex(pose, edge[0], edge[1], edge[2]).setColor(color).setNormal(pose, nx, ny, nz);
            lines.addVertex(pose, edge[3], edge[4], edge[5]).setColor(color).setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * A 1-pixel outline just inside x, y, width, height.
     */
    public static void drawBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        // Passes a thickness of 1 to XenRender2D's border.
        XenRender2D.INSTANCE.border(context, x, y, width, height, color, 1);
    }
}
