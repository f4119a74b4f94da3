// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a pipeline is only its name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {
    }

    /**
     * Records a mod's pipeline; the shaders it names must be among the game's resources.
     */
    public static RenderPipeline register(RenderPipeline pipeline) {
        for (net.minecraft.resources.Identifier shader : new net.minecraft.resources.Identifier[] {pipeline.vertexShader(), pipeline.fragmentShader()}) {
            if (shader != null && RenderPipelines.class.getClassLoader().getResource("assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + ".vsh") == null
                    && RenderPipelines.class.getClassLoader().getResource("assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + ".fsh") == null) {
                throw new IllegalStateException("Missing shader " + shader);
            }
        }
        xenhost.game.Out.print("pipeline", pipeline.name());
        return pipeline;
    }
}
