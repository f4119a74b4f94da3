// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * An ARGB pixel image in memory, read and written with ImageIO.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The format and calloc arguments are ignored here, and the Java array always starts zeroed,
     * whereas Minecraft allocates native memory.
     */
    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean calloc) {
        this(Format.RGBA, width, height, calloc);
    }

    public static NativeImage read(Format format, InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(format, decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.setPixel(x, y, decoded.getRGB(x, y));
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * There is no bounds check here, so an x past the width writes into the next row; Minecraft
     * throws for a point outside the image.
     */
    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    /**
     * Scales the given region into the whole of the destination, nearest pixel.
     */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage destination) {
        for (int dy = 0; dy < destination.height; dy++) {
            for (int dx = 0; dx < destination.width; dx++) {
                destination.setPixel(dx, dy, getPixel(x + dx * w / destination.width, y + dy * h / destination.height));
            }
        }
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(out, "png", path.toFile());
    }

    @Override
    public void close() {
    }

    public enum Format {
        RGBA
    }
}
