// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import xenhost.game.Out;

/**
 * Draws are printed as they come, so layers change nothing here; a picture-in-picture element is
 * printed and handed to its registered renderer.
 */
public class GuiRenderState {
    public void up() {
    }

    /**
     * Prints the element and the vertices it writes (position and colour).
     */
    public void submitGuiElement(GuiElementRenderState state) {
        net.minecraft.client.gui.navigation.ScreenRectangle bounds = state.bounds();
        Out.print("draw element", state.pipeline().name() + " at " + bounds.left() + "," + bounds.top() + " size "
                + bounds.width() + "x" + bounds.height() + (state.textureSetup().texture() != null ? " sampling the capture" : ""));
        state.buildVertices(new com.mojang.blaze3d.vertex.VertexConsumer() {
            public com.mojang.blaze3d.vertex.VertexConsumer addVertex(float x, float y, float z) {
                Out.print("vertex", (int) x + "," + (int) y);
                return this;
            }

            public com.mojang.blaze3d.vertex.VertexConsumer setColor(int argb) {
                return this;
            }

            public com.mojang.blaze3d.vertex.VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }

            public com.mojang.blaze3d.vertex.VertexConsumer setLineWidth(float width) {
                return this;
            }
        });
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        Out.print("draw picture-in-picture", state.getClass().getSimpleName() + " at " + state.x0() + "," + state.y0()
                + " size " + (state.x1() - state.x0()) + "x" + (state.y1() - state.y0()));
        net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry.render(state);
    }
}
