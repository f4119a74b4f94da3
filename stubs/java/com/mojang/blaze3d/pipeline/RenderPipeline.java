// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a pipeline is only its description.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Only the name, the shaders and the sampler names are kept here, while Minecraft's pipeline also
 * holds blending, depth, vertex format and uniform settings.
 */
public record RenderPipeline(String name, Identifier vertexShader, Identifier fragmentShader, List<String> samplers) {
    public RenderPipeline(String name) {
        this(name, null, null, List.of());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> samplers = new ArrayList<>();

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            fragmentShader = shader;
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location.toString(), vertexShader, fragmentShader, List.copyOf(samplers));
        }
    }
}
