// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    public static GpuTextureView outputColorTextureOverride;
    public static GpuTextureView outputDepthTextureOverride;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /**
     * The stand-in game runs everything on its one thread.
     */
    public static boolean isOnRenderThread() {
        return true;
    }
}
