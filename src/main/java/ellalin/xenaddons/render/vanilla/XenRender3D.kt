/*
 * Draws world-space lines and boxes by delegating to RenderUtils. Each shape has two overloads:
 * one takes the pose stack, buffer source and camera position directly, and the other unpacks a
 * XenRenderContext and reads the camera position through XenCameraCompat.
 */
package ellalin.xenaddons.render.vanilla

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import ellalin.xenaddons.compat.XenCameraCompat
import ellalin.xenaddons.utils.RenderUtils

object XenRender3D {
    fun line(
        matrices: PoseStack,
        consumers: MultiBufferSource,
        cameraPos: Vec3,
        start: Vec3,
        end: Vec3,
        color: Int,
        width: Float = 1f,
    ) {
        RenderUtils.drawLine(matrices, consumers, cameraPos, start, end, color, width)
    }

    /**
     * Re-reads the camera position from the context's camera on every call.
     */
    fun line(context: XenRenderContext, start: Vec3, end: Vec3, color: Int, width: Float = 1f) {
        line(context.matrices, context.consumers, XenCameraCompat.getPos(context.camera), start, end, color, width)
    }

    fun box(
        matrices: PoseStack,
        consumers: MultiBufferSource,
        cameraPos: Vec3,
        box: AABB,
        color: Int,
        filled: Boolean = false,
    ) {
        RenderUtils.drawBox(matrices, consumers, cameraPos, box, color, filled)
    }

    fun box(context: XenRenderContext, box: AABB, color: Int, filled: Boolean = false) {
        box(context.matrices, context.consumers, XenCameraCompat.getPos(context.camera), box, color, filled)
    }
}
