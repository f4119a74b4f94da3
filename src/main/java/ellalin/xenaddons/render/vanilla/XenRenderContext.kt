/*
 * Bundles the pose stack, buffer source and camera that the world-rendering helpers need into one
 * value.
 */
package ellalin.xenaddons.render.vanilla

import com.mojang.blaze3d.vertex.PoseStack
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource

data class XenRenderContext(
    val matrices: PoseStack,
    val consumers: MultiBufferSource,
    val camera: Camera,
) {
    companion object {
        /**
         * The camera comes from the game renderer's main camera and not from the level render
         * context.
         */
        fun from(context: LevelRenderContext): XenRenderContext {
            return XenRenderContext(
                context.poseStack(),
                context.bufferSource(),
                Minecraft.getInstance().gameRenderer.mainCamera,
            )
        }
    }
}
