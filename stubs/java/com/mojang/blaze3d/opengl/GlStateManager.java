// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.opengl;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _viewport(int x, int y, int width, int height) {
    }

    public static void _disableDepthTest() {
    }

    public static void _disableCull() {
    }

    public static void _enableBlend() {
    }

    public static void _blendFuncSeparate(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
    }
}
