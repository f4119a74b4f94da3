// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    public int getWidth(int mip) {
        return texture.getWidth(mip);
    }

    public int getHeight(int mip) {
        return texture.getHeight(mip);
    }

    public void close() {
    }
}
