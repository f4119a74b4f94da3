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
    private final net.minecraft.client.renderer.entity.player.AvatarRenderer avatarRenderer = new net.minecraft.client.renderer.entity.player.AvatarRenderer();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Renders the level: the other players, then the mods' level render hooks, whose draws are
     * printed.
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        PoseStack poseStack = new PoseStack();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != null) {
            for (net.minecraft.client.player.AbstractClientPlayer player : mc.level.players()) {
                if (player == mc.player) continue;
                net.minecraft.client.renderer.entity.state.AvatarRenderState state = new net.minecraft.client.renderer.entity.state.AvatarRenderState();
                state.id = player.getId();
                // The name tag height is fixed at 2.05 here; the game takes it from each entity's
                // own attachment points.
                state.nameTagAttachment = new net.minecraft.world.phys.Vec3(0, 2.05, 0);
                avatarRenderer.render(state, player.getName().getString(), poseStack);
            }
        }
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
