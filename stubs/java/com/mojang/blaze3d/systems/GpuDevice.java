// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.systems;

import java.util.OptionalDouble;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/**
 * Textures and samplers made here only record what is made; OpenGL is reached through the backend.
 */
public class GpuDevice {
    private final Backend backend = new Backend();

    private static final class Backend {
        private final com.mojang.blaze3d.opengl.DirectStateAccess directStateAccess = new com.mojang.blaze3d.opengl.DirectStateAccess();

        com.mojang.blaze3d.opengl.DirectStateAccess directStateAccess() {
            return directStateAccess;
        }
    }

    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mips) {
        return new GpuTexture(label, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuSampler createSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, int maxAnisotropy, OptionalDouble maxLod) {
        return new GpuSampler(u, v, min, mag);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
