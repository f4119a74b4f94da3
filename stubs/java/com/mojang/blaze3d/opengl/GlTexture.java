// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class GlTexture extends GpuTexture {
    public GlTexture(String label, TextureFormat format, int width, int height) {
        super(label, format, width, height);
    }

    public int getFbo(DirectStateAccess directStateAccess, GpuTexture depth) {
        return 0;
    }
}
