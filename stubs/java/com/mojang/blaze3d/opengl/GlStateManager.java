// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; these go straight to OpenGL.
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL30C;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30C.glBindFramebuffer(target, framebuffer);
    }

    public static void _viewport(int x, int y, int width, int height) {
        GL30C.glViewport(x, y, width, height);
    }

    public static void _disableDepthTest() {
        GL30C.glDisable(GL30C.GL_DEPTH_TEST);
    }

    public static void _disableCull() {
        GL30C.glDisable(GL30C.GL_CULL_FACE);
    }

    public static void _enableBlend() {
        GL30C.glEnable(GL30C.GL_BLEND);
    }

    public static void _blendFuncSeparate(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
        GL30C.glBlendFuncSeparate(srcColor, dstColor, srcAlpha, dstAlpha);
    }
}
