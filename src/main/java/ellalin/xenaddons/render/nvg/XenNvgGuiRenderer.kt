/*
 * Queues content as a picture-in-picture element of the GUI render state instead of drawing it at
 * once. It captures the position, the size, a scale of 1, a copy of the current pose matrix and
 * the top scissor, and XenNvgSpecialElementRenderer runs the lambda later.
 */
package ellalin.xenaddons.render.nvg

import net.minecraft.client.gui.GuiGraphicsExtractor
import org.joml.Matrix3x2f

object XenNvgGuiRenderer {

    fun draw(
        context: GuiGraphicsExtractor,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        renderContent: () -> Unit
    ) {
        // A zero or negative size queues nothing, so renderContent never runs.
        if (width <= 0 || height <= 0) return

        val renderState = XenNvgRenderState(
            x,
            y,
            width,
            height,
            1.0f,
            Matrix3x2f(context.pose()),
            context.scissorStack.peek(),
        ) { renderContent() }

        context.guiRenderState.addPicturesInPictureState(renderState)
    }
}
