// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", 2);
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box", 4);
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", 4);

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }
}
