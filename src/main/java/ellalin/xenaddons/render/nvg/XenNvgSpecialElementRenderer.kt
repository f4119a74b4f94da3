/*
 * Renders a queued XenNvgRenderState into the picture-in-picture output texture. It binds that
 * texture's framebuffer and viewport, unbinds the sampler on unit 0, and runs the state's content
 * between XenNvgRenderer.beginFrame and endFrame at the texture's pixel size. Afterward it sets
 * depth, cull and blend state. If an output texture or the reflectively obtained DirectStateAccess
 * is missing, the frame is skipped silently.
 */
package ellalin.xenaddons.render.nvg

import com.mojang.blaze3d.opengl.DirectStateAccess
import com.mojang.blaze3d.opengl.GlConst
import com.mojang.blaze3d.opengl.GlStateManager
import com.mojang.blaze3d.opengl.GlTexture
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer
import net.minecraft.client.renderer.MultiBufferSource
import org.lwjgl.opengl.GL30C
import org.lwjgl.opengl.GL33C

/**
 * PIP renderer that runs the state's content lambda between beginFrame/endFrame
 * on the PIP output texture.
 */
class XenNvgSpecialElementRenderer(
    vertexConsumers: MultiBufferSource.BufferSource
) : PictureInPictureRenderer<XenNvgRenderState>(vertexConsumers) {

    companion object {
        // Reads the GPU device's backend reflectively; null if unavailable.
        private fun directStateAccess(): DirectStateAccess? = try {
            // This lookup runs again on every renderToTexture call, and any failure, such as a
            // missing field or method, yields null.
            val device = RenderSystem.getDevice()
            val backendField = device.javaClass.getDeclaredField("backend")
            backendField.isAccessible = true
            val backend = backendField.get(device)
            val directStateAccessMethod = backend.javaClass.getDeclaredMethod("directStateAccess")
            directStateAccessMethod.isAccessible = true
            directStateAccessMethod.invoke(backend) as? DirectStateAccess
        } catch (_: Throwable) {
            null
        }
    }

    override fun getRenderStateClass(): Class<XenNvgRenderState> = XenNvgRenderState::class.java

    override fun renderToTexture(state: XenNvgRenderState, poseStack: PoseStack) {
        val colorTexture = RenderSystem.outputColorTextureOverride ?: return
        val directStateAccess = directStateAccess() ?: return
        // The depth texture must be a GlTexture because getFbo takes it to build the framebuffer.
        val depthTexture = RenderSystem.outputDepthTextureOverride?.texture() as? GlTexture ?: return
        val pipWidth = colorTexture.getWidth(0)
        val pipHeight = colorTexture.getHeight(0)
        if (pipWidth <= 0 || pipHeight <= 0) return

        (colorTexture.texture() as? GlTexture)?.let { glTexture ->
            val framebufferId = glTexture.getFbo(directStateAccess, depthTexture)
            // This runs only for a GlTexture color target; otherwise the bind is skipped and
            // drawing still goes to whatever framebuffer is current.
            GlStateManager._glBindFramebuffer(GL30C.GL_FRAMEBUFFER, framebufferId)
            GlStateManager._viewport(0, 0, pipWidth, pipHeight)
        }

        // Binding sampler 0 on unit 0 makes lookups there use each texture's own parameters
        // instead of a previously bound sampler object.
        GL33C.glBindSampler(0, 0)

        // The frame size comes from mip level 0 of the output texture, so drawing is measured in
        // texture pixels.
        XenNvgRenderer.beginFrame(pipWidth.toFloat(), pipHeight.toFloat())
        state.renderContent().run()
        XenNvgRenderer.endFrame()

        // Leaves depth test and culling off and blending on: color is blended by source alpha, and
        // destination alpha is replaced by source alpha.
        GlStateManager._disableDepthTest()
        GlStateManager._disableCull()
        GlStateManager._enableBlend()
        GlStateManager._blendFuncSeparate(
            GlConst.GL_SRC_ALPHA, GlConst.GL_ONE_MINUS_SRC_ALPHA,
            GlConst.GL_ONE, GlConst.GL_ZERO
        )
    }

    /**
     * Returns half the height, for example 40 for a height of 80, and ignores windowScaleFactor.
     */
    override fun getTranslateY(height: Int, windowScaleFactor: Int): Float = height / 2.0f
    override fun getTextureLabel(): String = "xenaddons_nvg"
}
