/*
 * Maps the addon's named render layers onto the game's RenderTypes. The see-through and normal
 * filled-box layers both resolve to debugFilledBox, and both line layers resolve to lines.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class XenWorldRenderCompat {
    private XenWorldRenderCompat() {
    }

    public static RenderType seeThroughFilledLayer() {
        return RenderTypes.debugFilledBox();
    }

    public static RenderType seeThroughLineLayer() {
        return RenderTypes.lines();
    }

    public static RenderType normalFilledBoxLayer() {
        return RenderTypes.debugFilledBox();
    }

    public static RenderType normalQuadLayer() {
        return RenderTypes.debugQuads();
    }

    public static RenderType normalLineLayer() {
        return RenderTypes.lines();
    }

    public static void setLineWidth(float width) {
    }
}
