/*
 * Names the world render types used for filled, quad and line drawing, in normal and see-through
 * variants.
 */
package ellalin.xenaddons.render.vanilla

import net.minecraft.client.renderer.rendertype.RenderType
import ellalin.xenaddons.compat.XenWorldRenderCompat

object XenRenderLayers {
    /**
     * Each getter calls XenWorldRenderCompat on every access and caches nothing.
     */
    val filled: RenderType
        get() = XenWorldRenderCompat.normalFilledBoxLayer()

    val quads: RenderType
        get() = XenWorldRenderCompat.normalQuadLayer()

    val lines: RenderType
        get() = XenWorldRenderCompat.normalLineLayer()

    val seeThroughFilled: RenderType
        get() = XenWorldRenderCompat.seeThroughFilledLayer()

    val seeThroughLines: RenderType
        get() = XenWorldRenderCompat.seeThroughLineLayer()
}
