// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a GL texture here is only a framebuffer for NanoVG to draw into.
package com.mojang.blaze3d.opengl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL30C;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class GlTexture extends GpuTexture {
    private int fbo;

    public GlTexture(String label, TextureFormat format, int width, int height) {
        super(label, format, width, height);
    }

    /**
     * A framebuffer drawing into an OpenGL texture of this size, with a depth and stencil buffer
     * in place of the given depth texture; made on the first call.
     */
    public int getFbo(DirectStateAccess directStateAccess, GpuTexture depth) {
        if (fbo == 0) {
            int color = GL30C.glGenTextures();
            GL30C.glBindTexture(GL30C.GL_TEXTURE_2D, color);
            GL30C.glTexImage2D(GL30C.GL_TEXTURE_2D, 0, GL30C.GL_RGBA8, getWidth(0), getHeight(0), 0, GL30C.GL_RGBA, GL30C.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            int depthStencil = GL30C.glGenRenderbuffers();
            GL30C.glBindRenderbuffer(GL30C.GL_RENDERBUFFER, depthStencil);
            GL30C.glRenderbufferStorage(GL30C.GL_RENDERBUFFER, GL30C.GL_DEPTH24_STENCIL8, getWidth(0), getHeight(0));
            fbo = GL30C.glGenFramebuffers();
            GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, fbo);
            GL30C.glFramebufferTexture2D(GL30C.GL_FRAMEBUFFER, GL30C.GL_COLOR_ATTACHMENT0, GL30C.GL_TEXTURE_2D, color, 0);
            GL30C.glFramebufferRenderbuffer(GL30C.GL_FRAMEBUFFER, GL30C.GL_DEPTH_STENCIL_ATTACHMENT, GL30C.GL_RENDERBUFFER, depthStencil);
        }
        return fbo;
    }
}
