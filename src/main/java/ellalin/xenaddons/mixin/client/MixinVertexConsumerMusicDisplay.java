/*
 * Gives every VertexConsumer the MusicVertexConsumer setters as default methods that ignore their
 * arguments and return the same consumer. Calls can therefore be chained on any consumer and only
 * take effect where a class overrides them.
 */
package ellalin.xenaddons.mixin.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;

import ellalin.xenaddons.render.music.MusicVertexConsumer;

@Mixin(VertexConsumer.class)
public interface MixinVertexConsumerMusicDisplay extends MusicVertexConsumer {

    @Override
    default VertexConsumer setMusicCustomData(float r, float g, float b, float a) {
        // Returning this keeps builder-style chaining working.
        return (VertexConsumer) this;
    }

    @Override
    default VertexConsumer setMusicColor2(int color) {
        return (VertexConsumer) this;
    }

    @Override
    default VertexConsumer setMusicShaderProperties(float blur, float refraction, float saturation, float glow) {
        return (VertexConsumer) this;
    }
}
