// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(String label, TextureFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mip) {
        return width >> mip;
    }

    public int getHeight(int mip) {
        return height >> mip;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
