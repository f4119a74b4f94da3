// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag) {
    public void close() {
    }
}
