/*
 * Declares chainable setters for extra music-display data that a VertexConsumer can carry.
 */
package ellalin.xenaddons.render.music;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MusicVertexConsumer {
    VertexConsumer setMusicCustomData(float r, float g, float b, float a);

    VertexConsumer setMusicColor2(int color);

    VertexConsumer setMusicShaderProperties(float blur, float refraction, float saturation, float glow);
}
