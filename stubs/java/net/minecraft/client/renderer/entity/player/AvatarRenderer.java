// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; a drawn player is printed with its pose.
package net.minecraft.client.renderer.entity.player;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import xenhost.game.Out;

public class AvatarRenderer {
    /**
     * Players are drawn at fifteen sixteenths of their model size.
     */
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }

    public void render(AvatarRenderState state, String name, PoseStack poseStack) {
        poseStack.pushPose();
        scale(state, poseStack);
        Vector3f size = poseStack.last().pose().getScale(new Vector3f());
        Out.print("draw player", String.format("%s scale %.3f, %.3f, %.3f name tag at %.2f", name, size.x, size.y, size.z,
                state.nameTagAttachment == null ? 0.0 : state.nameTagAttachment.y));
        poseStack.popPose();
    }
}
