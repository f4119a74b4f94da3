// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class RenderTarget {
    private final GpuTexture colorTexture;

    public RenderTarget(int width, int height) {
        colorTexture = new GpuTexture("Main", TextureFormat.RGBA8, width, height);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }
}
