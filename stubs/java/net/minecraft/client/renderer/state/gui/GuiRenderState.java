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

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        Out.print("draw picture-in-picture", state.getClass().getSimpleName() + " at " + state.x0() + "," + state.y0()
                + " size " + (state.x1() - state.x0()) + "x" + (state.y1() - state.y0()));
        net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry.render(state);
    }
}
