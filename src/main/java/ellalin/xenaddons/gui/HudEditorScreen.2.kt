package ellalin.xenaddons.gui

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import org.joml.Matrix3x2fStack

val textRenderer: Font
    get() = Minecraft.getInstance().font

fun Font.getWidth(text: String): Int = width(text)

val Font.fontHeight: Int
    get() = lineHeight

val GuiGraphicsExtractor.matrices: Matrix3x2fStack
    get() = pose()

fun GuiGraphicsExtractor.drawTextWithShadow(renderer: Font, text: String, x: Int, y: Int, color: Int) =
    text(renderer, text, x, y, color, true)

/**
 * Integer halving truncates: a 41-pixel-wide string centred at x 100 starts at x 80, so the odd
 * pixel falls on the right.
 */
fun GuiGraphicsExtractor.drawCenteredTextWithShadow(renderer: Font, text: String, centerX: Int, y: Int, color: Int) =
    text(renderer, text, centerX - renderer.width(text) / 2, y, color, true)
