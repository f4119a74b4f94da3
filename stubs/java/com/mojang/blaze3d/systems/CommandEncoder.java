// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

public class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mip, int destX, int destY, int sourceX, int sourceY, int width, int height) {
    }
}
