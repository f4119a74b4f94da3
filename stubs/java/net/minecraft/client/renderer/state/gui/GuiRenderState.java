// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer.state.gui;

/**
 * Draws are printed as they come, so layers change nothing here.
 */
public class GuiRenderState {
    public void up() {
    }
}
