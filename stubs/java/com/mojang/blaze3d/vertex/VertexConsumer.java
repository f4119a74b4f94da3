// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f point = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(point.x, point.y, point.z);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return addVertex(new PoseStack.Pose(pose), x, y, z);
    }

    default VertexConsumer addVertexWith2DPose(org.joml.Matrix3x2fc pose, float x, float y) {
        org.joml.Vector2f point = pose.transformPosition(x, y, new org.joml.Vector2f());
        return addVertex(point.x, point.y, 0);
    }

    /**
     * The pose is ignored here, whereas Minecraft turns the normal by the pose's normal matrix.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return setNormal(x, y, z);
    }
}
