// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import xenhost.game.Out;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The buffer argument is ignored; in the game the vertices are written into it.
     */
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource();
    }

    /**
     * Collects vertices per render type; endBatch prints each line or quad with its corners,
     * relative to the camera, and its first corner's colour.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, Recorder::new);
        }

        public void endBatch() {
            for (Recorder recorder : buffers.values()) recorder.flush();
            buffers.clear();
        }
    }

    final class Recorder implements VertexConsumer {
        private final RenderType type;
        private final List<String> points = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        Recorder(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            points.add(String.format("(%.2f, %.2f, %.2f)", x, y, z));
            colors.add(0);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            colors.set(colors.size() - 1, argb);
            return this;
        }

        /**
         * Normals and line width are dropped here, whereas the game writes them into each vertex.
         */
        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }

        void flush() {
            int step = type.verticesPerPrimitive();
            for (int i = 0; i + step <= points.size(); i += step) {
                Out.print("draw " + type.name(), String.join(" ", points.subList(i, i + step)) + String.format(" color #%08X", colors.get(i)));
            }
            points.clear();
            colors.clear();
        }
    }
}
