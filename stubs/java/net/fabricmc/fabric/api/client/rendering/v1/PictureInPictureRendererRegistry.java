// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Renderers for mods' picture-in-picture elements; an element goes to the renderer of its state class.
 */
public final class PictureInPictureRendererRegistry {
    private static final List<PictureInPictureRenderer<?>> RENDERERS = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        RENDERERS.add(factory.create(() -> MultiBufferSource.immediate(new ByteBufferBuilder(256))));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void render(PictureInPictureRenderState state) {
        for (PictureInPictureRenderer renderer : RENDERERS) {
            if (renderer.getRenderStateClass().isInstance(state)) renderer.prepare(state);
        }
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    @FunctionalInterface
    public interface Context {
        MultiBufferSource.BufferSource bufferSource();
    }
}
