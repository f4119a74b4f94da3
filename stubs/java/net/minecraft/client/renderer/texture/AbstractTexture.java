// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
