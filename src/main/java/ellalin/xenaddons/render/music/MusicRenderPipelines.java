package ellalin.xenaddons.render.music;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The music display's "liquid glass" pipeline: quads that sample the captured screen
 * (MusicCaptureManager) through the music vertex data (blur, refraction, saturation, glow and a
 * second colour), with the shaders under assets/xenaddons/shaders/core.
 */
public final class MusicRenderPipelines {
    public static RenderPipeline LIQUID_GLASS;

    private MusicRenderPipelines() {
    }

    public static void init() {
        if (LIQUID_GLASS != null) return;
        Identifier shader = Identifier.fromNamespaceAndPath("xenaddons", "core/music_liquid_glass");
        LIQUID_GLASS = RenderPipelines.register(RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath("xenaddons", "pipeline/music_liquid_glass"))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withSampler("Sampler0")
                .build());
    }
}
