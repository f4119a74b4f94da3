// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    @Override
    public String toString() {
        return label.get() + " " + pixels.getWidth() + "x" + pixels.getHeight();
    }
}
