// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Draws one kind of picture-in-picture element into its texture. Here no texture is bound for it,
 * so the element's own code decides what it can do without one.
 */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    protected final MultiBufferSource.BufferSource bufferSource;

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack);

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    protected abstract String getTextureLabel();

    public void prepare(T state) {
        renderToTexture(state, new PoseStack());
    }
}
