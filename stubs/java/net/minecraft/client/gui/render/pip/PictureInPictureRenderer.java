// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a picture-in-picture element draws into an OpenGL texture nothing shows.
package net.minecraft.client.gui.render.pip;

import org.lwjgl.opengl.GL30C;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Draws one kind of picture-in-picture element into its texture, at GUI scale 2, on the stand-in
 * window's OpenGL context; the texture is only drawn into, never shown.
 */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    protected final MultiBufferSource.BufferSource bufferSource;
    private static GlTexture lastTexture;
    private GlTexture texture;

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
        int width = (state.x1() - state.x0()) * 2;
        int height = (state.y1() - state.y0()) * 2;
        if (texture == null || texture.getWidth(0) != width || texture.getHeight(0) != height) {
            texture = new GlTexture(getTextureLabel(), TextureFormat.RGBA8, width, height);
        }
        RenderSystem.outputColorTextureOverride = new GpuTextureView(texture);
        RenderSystem.outputDepthTextureOverride = new GpuTextureView(new GlTexture(getTextureLabel() + " depth", TextureFormat.DEPTH32, width, height));
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, texture.getFbo(null, null));
        GL30C.glClearColor(0, 0, 0, 0);
        GL30C.glClear(GL30C.GL_COLOR_BUFFER_BIT | GL30C.GL_DEPTH_BUFFER_BIT | GL30C.GL_STENCIL_BUFFER_BIT);
        renderToTexture(state, new PoseStack());
        lastTexture = texture;
        RenderSystem.outputColorTextureOverride = null;
        RenderSystem.outputDepthTextureOverride = null;
    }

    /**
     * The colour (ARGB) the last element drew at pixel x, y of its texture, counted from its top left.
     */
    public static int pixel(int x, int y) {
        int[] rgba = new int[1];
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, lastTexture.getFbo(null, null));
        GL30C.glReadPixels(x, lastTexture.getHeight(0) - 1 - y, 1, 1, GL30C.GL_RGBA, GL30C.GL_UNSIGNED_BYTE, rgba);
        return (rgba[0] & 0xFF00FF00) | ((rgba[0] & 0xFF) << 16) | ((rgba[0] >> 16) & 0xFF);
    }
}
