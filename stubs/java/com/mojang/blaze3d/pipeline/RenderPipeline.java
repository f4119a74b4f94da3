// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a pipeline is only its name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
