/*
 * Draws flat 2D UI elements (filled rectangles, borders, text, textures, items and gradients) onto
 * a GuiGraphicsExtractor and measures text for layout. Every coordinate parameter is a Number and
 * is truncated with toInt() before drawing, except item placement, which uses toFloat(). Border
 * and centered text are built from rect and text, and the text helpers default to the client's
 * font from Minecraft.getInstance().
 */
package ellalin.xenaddons.render.vanilla

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemStack
import ellalin.xenaddons.compat.XenDrawContextCompat

object XenRender2D {
    private val mc: Minecraft
        get() = Minecraft.getInstance()

    /**
     * Width and height are added to the truncated origin so fill receives the two opposite
     * corners, e.g. x=10.7, width=5 gives columns 10 to 15.
     */
    fun rect(context: GuiGraphicsExtractor, x: Number, y: Number, width: Number, height: Number, color: Int) {
        val ix = x.toInt()
        val iy = y.toInt()
        context.fill(ix, iy, ix + width.toInt(), iy + height.toInt(), color)
    }

    fun border(
        context: GuiGraphicsExtractor,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        color: Int,
        thickness: Number = 1,
    ) {
        // Thickness is clamped to at least 1, and the bottom and right strips are placed inside
        // the box: with y=10, height=20, t=2 the bottom strip starts at 28.
        val t = maxOf(1, thickness.toInt())
        rect(context, x, y, width, t, color)
        rect(context, x, y.toInt() + height.toInt() - t, width, t, color)
        // The side strips span the full height, so they overlap the top and bottom strips at the
        // corners.
        rect(context, x, y, t, height, color)
        rect(context, x.toInt() + width.toInt() - t, y, t, height, color)
    }

    fun text(
        context: GuiGraphicsExtractor,
        text: String,
        x: Number,
        y: Number,
        color: Int = 0xFFFFFFFF.toInt(),
        shadow: Boolean = true,
        textRenderer: Font = mc.font,
    ) {
        context.text(textRenderer, text, x.toInt(), y.toInt(), color, shadow)
    }

    fun centeredText(
        context: GuiGraphicsExtractor,
        text: String,
        centerX: Number,
        y: Number,
        color: Int = 0xFFFFFFFF.toInt(),
        shadow: Boolean = true,
        textRenderer: Font = mc.font,
    ) {
        // Shifts left by half the font width using integer division, e.g. centerX=100 and a width
        // of 31 gives x=85.
        text(context, text, centerX.toInt() - textRenderer.width(text) / 2, y, color, shadow, textRenderer)
    }

    fun texture(
        context: GuiGraphicsExtractor,
        texture: Identifier,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        textureWidth: Number = width,
        textureHeight: Number = height,
    ) {
        // Samples from UV origin 0,0, and the texture size defaults to the drawn size.
        XenDrawContextCompat.drawTexture(
            context,
            texture,
            x.toInt(),
            y.toInt(),
            0f,
            0f,
            width.toInt(),
            height.toInt(),
            textureWidth.toInt(),
            textureHeight.toInt(),
        )
    }

    fun item(context: GuiGraphicsExtractor, item: ItemStack, x: Number, y: Number, scale: Float = 1f) {
        if (item.isEmpty) return

        val matrices = context.pose()
        // Push and pop keep the translate and scale from leaking into later draws on the same
        // context.
        matrices.pushMatrix()
        matrices.translate(x.toFloat(), y.toFloat())
        if (scale != 1f) matrices.scale(scale, scale)

        // The item is drawn at 0,0 after the translate, so scaling grows it outward from x,y.
        context.item(item, 0, 0)

        matrices.popMatrix()
    }

    fun verticalGradient(
        context: GuiGraphicsExtractor,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        topColor: Int,
        bottomColor: Int,
    ) {
        val ix = x.toInt()
        val iy = y.toInt()
        context.fillGradient(ix, iy, ix + width.toInt(), iy + height.toInt(), topColor, bottomColor)
    }

    fun width(text: String, textRenderer: Font = mc.font): Int {
        // Returns the width of the widest line, falling back to 0 when there are no lines to
        // measure.
        return text.lines().maxOfOrNull(textRenderer::width) ?: 0
    }

    fun height(text: String, textRenderer: Font = mc.font): Int {
        // Counts newline characters, so "a\nb" gives two lines and a trailing newline adds one
        // more line.
        val lineCount = 1 + text.count { it == '\n' }
        return lineCount * textRenderer.lineHeight
    }
}
