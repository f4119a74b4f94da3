package ellalin.xenaddons.render.music;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The music display's "liquid glass" pipeline: quads that sample the captured screen
 * (MusicCaptureManager) through the music vertex data (blur, refraction, saturation, glow and a
 * second colour), and the text pipeline that draws MusicMsdfFontManager's distance-field glyphs
 * sharp at any scale, with the shaders under assets/xenaddons/shaders/core.
 */
public final class MusicRenderPipelines {
    public static RenderPipeline LIQUID_GLASS;
    public static RenderPipeline MSDF_TEXT;

    private MusicRenderPipelines() {
    }

    public static void init() {
        if (LIQUID_GLASS != null) return;
        LIQUID_GLASS = register("music_liquid_glass");
        MSDF_TEXT = register("music_msdf_text");
    }

    private static RenderPipeline register(String name) {
        Identifier shader = Identifier.fromNamespaceAndPath("xenaddons", "core/" + name);
        return RenderPipelines.register(RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath("xenaddons", "pipeline/" + name))
                .withVertexShader(shader)
                .withFragmentShader(shader)
                .withSampler("Sampler0")
                .build());
    }
}
