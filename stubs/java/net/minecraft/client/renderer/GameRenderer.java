// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

public class GameRenderer {
    public final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Renders the level: here only the mods' level render hooks, whose draws are printed.
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        PoseStack poseStack = new PoseStack();
        LevelRenderEvents.END_MAIN.invoker().onEndMain(new LevelRenderContext() {
            @Override
            public PoseStack poseStack() {
                return poseStack;
            }

            @Override
            public MultiBufferSource bufferSource() {
                return buffers;
            }
        });
        buffers.endBatch();
    }
}
