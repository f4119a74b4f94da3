/*
 * Draws 2D shapes, text and images through one NanoVG context, which context() creates on first
 * use and then reuses. Callers bracket drawing with beginFrame and endFrame. Each draw call builds
 * a path, sets a fill or stroke colour converted from an ARGB int by rgba, and then fills or
 * strokes the path. Every call overwrites three native structs (color, color2 and paint). Fonts
 * and images are read from classpath resources when first used: fonts stay cached by name, and
 * each image keeps its NanoVG handle in its XenImage until deleteImage. A stack of scissor
 * rectangles kept on this side lets nested clips be undone.
 */
package ellalin.xenaddons.render.nvg

import ellalin.xenaddons.render.XenFont
import ellalin.xenaddons.render.XenGradient
import ellalin.xenaddons.render.XenImage
import java.awt.image.BufferedImage
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import net.minecraft.client.Minecraft
import org.lwjgl.nanovg.NSVGImage
import org.lwjgl.nanovg.NVGColor
import org.lwjgl.nanovg.NVGPaint
import org.lwjgl.nanovg.NanoSVG
import org.lwjgl.nanovg.NanoVG.*
import org.lwjgl.nanovg.NanoVGGL3
import org.lwjgl.system.MemoryStack
import org.lwjgl.system.MemoryUtil

/**
 * NanoVG drawing on the current OpenGL context, created on the first frame. Colours are ARGB
 * ints, text is placed by its top-left corner, and scissors nest by intersection.
 */
object XenNvgRenderer {
    private const val SVG_DPI = 96f
    private val defaultFont = XenFont("xenaddons-default", "/assets/xenaddons/render/DejaVuSans.ttf")
    /**
     * Holds each font's native buffer under the font name. The font is registered with freeData
     * false, so NanoVG reads it from this memory in place, and the buffer has to stay allocated
     * while the context uses the font.
     */
    private val loadedFonts = mutableMapOf<String, ByteBuffer>()
    /**
     * The active scissor rectangles as x, y, width, height, outermost first. popScissor replays
     * them because NanoVG cannot undo an intersection.
     */
    private val scissors = ArrayDeque<FloatArray>()
    /**
     * Native context handle, where 0 means not created yet. fill, beveledPath and the text helpers
     * read it directly, so their callers call context() first.
     */
    private var vg = 0L
    private val color = NVGColor.create()
    private val color2 = NVGColor.create()
    private val paint = NVGPaint.create()

    private fun context(): Long {
        if (vg == 0L) {
            // Besides antialiasing, this uses stencil strokes, so overlapping parts of a stroke,
            // such as sharp turns, are drawn only once.
            vg = NanoVGGL3.nvgCreate(NanoVGGL3.NVG_ANTIALIAS or NanoVGGL3.NVG_STENCIL_STROKES)
            check(vg != 0L) { "NanoVG could not be created" }
        }
        return vg
    }

    private fun readResource(path: String): ByteArray =
        XenNvgRenderer::class.java.getResourceAsStream(path)?.use { it.readAllBytes() } ?: error("Missing resource $path")

    private fun fontId(font: XenFont): String {
        val ctx = context()
        // Each font name is registered once per process. A second XenFont with the same name but
        // another path reuses the first font.
        if (font.name !in loadedFonts) {
            val bytes = readResource(font.resourcePath)
            // flip sets the limit to the copied length and rewinds to 0, so NanoVG sees exactly
            // the file's bytes.
            val buffer = MemoryUtil.memAlloc(bytes.size).put(bytes).flip()
            loadedFonts[font.name] = buffer
            nvgCreateFontMem(ctx, font.name, buffer, false)
        }
        return font.name
    }

    /**
     * Reorders ARGB into NanoVG's RGBA, so 0x80FF0000 becomes red 255, green 0, blue 0, alpha 128.
     * The result goes into a shared struct, so a second colour needed in the same call must go
     * into another struct such as color2.
     */
    private fun rgba(argb: Int, out: NVGColor = color): NVGColor =
        nvgRGBA(((argb shr 16) and 0xFF).toByte(), ((argb shr 8) and 0xFF).toByte(), (argb and 0xFF).toByte(), ((argb ushr 24) and 0xFF).toByte(), out)

    fun getDefaultFont(): XenFont = defaultFont

    /**
     * Framebuffer pixels per window unit.
     */
    fun devicePixelRatio(): Float {
        val window = Minecraft.getInstance().window
        // Divides screenWidth by width, holding width to at least 1 so a zero-sized window cannot
        // divide by zero. For example, 2560 over 1280 gives 2.
        return window.screenWidth.toFloat() / window.width.coerceAtLeast(1)
    }

    fun beginFrame(width: Float, height: Float) = beginFrame(width, height, 1f)

    /**
     * Starts a frame with no transform and no scissor.
     */
    fun beginFrame(width: Float, height: Float, devicePixelRatio: Float) {
        // nvgBeginFrame resets NanoVG's state, including its scissor, so the tracked stack is
        // emptied to match.
        scissors.clear()
        nvgBeginFrame(context(), width, height, devicePixelRatio)
    }

    fun endFrame() = nvgEndFrame(context())

    fun push() = nvgSave(context())
    fun pop() = nvgRestore(context())
    fun scale(x: Float, y: Float) = nvgScale(context(), x, y)
    fun translate(x: Float, y: Float) = nvgTranslate(context(), x, y)
    fun rotate(amount: Float) = nvgRotate(context(), amount)
    fun globalAlpha(amount: Float) = nvgGlobalAlpha(context(), amount)

    fun pushScissor(x: Float, y: Float, width: Float, height: Float) {
        scissors.addLast(floatArrayOf(x, y, width, height))
        // The first scissor is set as given. Each later one is intersected with the current clip,
        // so a nested scissor can only shrink the visible area.
        if (scissors.size == 1) nvgScissor(context(), x, y, width, height) else nvgIntersectScissor(context(), x, y, width, height)
    }

    /**
     * Goes back to the enclosing scissors, or none.
     */
    fun popScissor() {
        // Popping an empty stack changes nothing here, and the clip is then simply cleared.
        scissors.removeLastOrNull()
        val ctx = context()
        // Rebuilds the clip from scratch by replaying the remaining rectangles outermost first.
        // After popping the third of three scissors, for example, the first is set and the second
        // is intersected with it.
        nvgResetScissor(ctx)
        scissors.forEachIndexed { i, s -> if (i == 0) nvgScissor(ctx, s[0], s[1], s[2], s[3]) else nvgIntersectScissor(ctx, s[0], s[1], s[2], s[3]) }
    }

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, thickness: Float, color: Int) {
        val ctx = context()
        nvgBeginPath(ctx)
        nvgMoveTo(ctx, x1, y1)
        nvgLineTo(ctx, x2, y2)
        nvgStrokeWidth(ctx, thickness)
        nvgStrokeColor(ctx, rgba(color))
        nvgStroke(ctx)
    }

    private fun fill(color: Int) {
        nvgFillColor(vg, rgba(color))
        nvgFill(vg)
    }

    fun drawHalfRoundedRect(x: Float, y: Float, width: Float, height: Float, color: Int, radius: Float, roundTop: Boolean) {
        val ctx = context()
        nvgBeginPath(ctx)
        // Radii are given top-left, top-right, bottom-right, bottom-left. So roundTop rounds only
        // the two upper corners, and otherwise only the two lower ones are rounded.
        if (roundTop) nvgRoundedRectVarying(ctx, x, y, width, height, radius, radius, 0f, 0f)
        else nvgRoundedRectVarying(ctx, x, y, width, height, 0f, 0f, radius, radius)
        fill(color)
    }

    fun rect(x: Float, y: Float, width: Float, height: Float, color: Int, radius: Float) {
        val ctx = context()
        nvgBeginPath(ctx)
        nvgRoundedRect(ctx, x, y, width, height, radius)
        fill(color)
    }

    fun rect(x: Float, y: Float, width: Float, height: Float, color: Int) = rect(x, y, width, height, color, 0f)

    private fun beveledPath(x: Float, y: Float, width: Float, height: Float, cut: Float) {
        // The cut is capped at half the shorter side so the diagonals cannot cross. For example,
        // width 10, height 6 and cut 5 give 3, and the left and right edges shrink to single
        // points.
        val c = cut.coerceAtMost(minOf(width, height) / 2f)
        nvgBeginPath(vg)
        nvgMoveTo(vg, x + c, y)
        nvgLineTo(vg, x + width - c, y)
        nvgLineTo(vg, x + width, y + c)
        nvgLineTo(vg, x + width, y + height - c)
        nvgLineTo(vg, x + width - c, y + height)
        nvgLineTo(vg, x + c, y + height)
        nvgLineTo(vg, x, y + height - c)
        nvgLineTo(vg, x, y + c)
        nvgClosePath(vg)
    }

    /**
     * A rectangle with its corners cut off at 45 degrees.
     */
    fun beveledRect(x: Float, y: Float, width: Float, height: Float, color: Int, cut: Float) {
        // Called only to create the context, since beveledPath and fill use vg directly.
        context()
        beveledPath(x, y, width, height, cut)
        fill(color)
    }

    fun hollowRect(x: Float, y: Float, width: Float, height: Float, thickness: Float, color: Int, radius: Float) {
        val ctx = context()
        nvgBeginPath(ctx)
        nvgRoundedRect(ctx, x, y, width, height, radius)
        nvgStrokeWidth(ctx, thickness)
        nvgStrokeColor(ctx, rgba(color))
        nvgStroke(ctx)
    }

    fun hollowBeveledRect(x: Float, y: Float, width: Float, height: Float, thickness: Float, color: Int, cut: Float) {
        context()
        beveledPath(x, y, width, height, cut)
        nvgStrokeWidth(vg, thickness)
        nvgStrokeColor(vg, rgba(color))
        nvgStroke(vg)
    }

    fun gradientRect(x: Float, y: Float, width: Float, height: Float, color1: Int, color2: Int, gradient: XenGradient, radius: Float) {
        val ctx = context()
        // LeftToRight runs the gradient along the top edge to x + width. Any other value runs it
        // down to y + height.
        val (ex, ey) = if (gradient == XenGradient.LeftToRight) x + width to y else x to y + height
        // Both colour arguments are evaluated before the call, so the second colour goes into
        // color2; writing it into the shared color struct would overwrite the first.
        nvgLinearGradient(ctx, x, y, ex, ey, rgba(color1), rgba(color2, this.color2), paint)
        nvgBeginPath(ctx)
        nvgRoundedRect(ctx, x, y, width, height, radius)
        nvgFillPaint(ctx, paint)
        nvgFill(ctx)
    }

    /**
     * A soft black shadow around the box, blur wide and grown by spread.
     */
    fun dropShadow(x: Float, y: Float, width: Float, height: Float, blur: Float, spread: Float, radius: Float) {
        val ctx = context()
        // The gradient box is the given box grown by spread on every side, with its corner radius
        // grown by the same amount. It fades from half-transparent black to clear over blur units.
        nvgBoxGradient(ctx, x - spread, y - spread, width + 2 * spread, height + 2 * spread, radius + spread, blur,
            rgba(0x7F000000), rgba(0x00000000, color2), paint)
        nvgBeginPath(ctx)
        // The filled rectangle reaches a further blur units out so the fade is not clipped. For
        // example, x 10, width 100, spread 2 and blur 4 give a gradient box starting at 8 with
        // width 104, and a fill starting at 4 with width 112.
        nvgRect(ctx, x - spread - blur, y - spread - blur, width + 2 * (spread + blur), height + 2 * (spread + blur))
        nvgFillPaint(ctx, paint)
        nvgFill(ctx)
    }

    fun circle(x: Float, y: Float, radius: Float, color: Int) {
        val ctx = context()
        nvgBeginPath(ctx)
        nvgCircle(ctx, x, y, radius)
        fill(color)
    }

    private fun textStyle(size: Float, font: XenFont) {
        // context() runs before fontId, so vg is already set for the two lines below.
        nvgFontFace(context(), fontId(font))
        nvgFontSize(vg, size)
        // Top-left alignment is what makes x and y the text's top-left corner in text, textWidth
        // and the wrapped calls.
        nvgTextAlign(vg, NVG_ALIGN_LEFT or NVG_ALIGN_TOP)
    }

    fun text(text: String, x: Float, y: Float, size: Float, color: Int, font: XenFont) {
        textStyle(size, font)
        nvgFillColor(vg, rgba(color))
        nvgText(vg, x, y, text)
    }

    /**
     * The text over a darker copy one unit down and right, at the text's alpha.
     */
    fun textShadow(text: String, x: Float, y: Float, size: Float, color: Int, font: XenFont) {
        // Keeps the alpha and divides each colour channel by four. Masking with 0xFCFCFC first
        // clears each channel's two low bits, so nothing shifts into the channel below;
        // 0xFFFFFFFF, for example, gives 0xFF3F3F3F.
        val shadow = (color and 0xFF000000.toInt()) or ((color and 0xFCFCFC) shr 2)
        // The shadow is drawn first so the text lands on top of it.
        text(text, x + 1f, y + 1f, size, shadow, font)
        text(text, x, y, size, color, font)
    }

    fun textWidth(text: String, size: Float, font: XenFont): Float {
        textStyle(size, font)
        // The returned value is the text's horizontal advance. Passing no array skips filling in
        // the bounding box.
        return nvgTextBounds(vg, 0f, 0f, text, null as FloatArray?)
    }

    fun drawWrappedString(text: String, x: Float, y: Float, width: Float, size: Float, color: Int, font: XenFont, lineHeight: Float) {
        textStyle(size, font)
        nvgTextLineHeight(vg, lineHeight)
        nvgFillColor(vg, rgba(color))
        nvgTextBox(vg, x, y, width, text)
    }

    /**
     * [minX, minY, maxX, maxY] of the text wrapped at width, from 0, 0.
     */
    fun wrappedTextBounds(text: String, width: Float, size: Float, font: XenFont, lineHeight: Float): FloatArray {
        textStyle(size, font)
        nvgTextLineHeight(vg, lineHeight)
        val bounds = FloatArray(4)
        nvgTextBoxBounds(vg, 0f, 0f, width, text, bounds)
        return bounds
    }

    /**
     * With NODELETE, deleting the NanoVG image leaves the OpenGL texture alive, so whoever created
     * the texture keeps ownership of it.
     */
    fun createNVGImage(textureId: Int, textureWidth: Int, textureHeight: Int): Int =
        NanoVGGL3.nvglCreateImageFromHandle(context(), textureId, textureWidth, textureHeight, NanoVGGL3.NVG_IMAGE_NODELETE)

    /**
     * Draws the sub-region (subX, subY, subW, subH) of a texture-sized image into the box.
     */
    fun image(image: Int, textureWidth: Int, textureHeight: Int, subX: Int, subY: Int, subW: Int, subH: Int,
              x: Float, y: Float, width: Float, height: Float, radius: Float) {
        val ctx = context()
        // Scales the whole texture so the sub-region spans the box, then moves the pattern origin
        // back by the scaled offset. For example, a 256 by 256 texture with sub-region 16, 32, 16,
        // 16 drawn into a 32 by 32 box gives scale 2, origin x - 32, y - 64, and size 512 by 512.
        val sx = width / subW
        val sy = height / subH
        nvgImagePattern(ctx, x - subX * sx, y - subY * sy, textureWidth * sx, textureHeight * sy, 0f, image, 1f, paint)
        nvgBeginPath(ctx)
        nvgRoundedRect(ctx, x, y, width, height, radius)
        nvgFillPaint(ctx, paint)
        nvgFill(ctx)
    }

    fun image(image: XenImage, x: Float, y: Float, width: Float, height: Float, radius: Float) {
        // If the handle is still below 0 after loading, the resource could not be parsed or
        // decoded, and nothing is drawn.
        load(image, width, height)
        if (image.handle < 0) return
        image(image.handle, image.width, image.height, 0, 0, image.width, image.height, x, y, width, height, radius)
    }

    fun createImage(resourcePath: String): XenImage = XenImage(resourcePath)

    fun deleteImage(image: XenImage) {
        // Deletes only when a handle exists and the context has been created. The handle becomes
        // -1 either way, so the next draw loads the resource again.
        if (image.handle >= 0 && vg != 0L) nvgDeleteImage(vg, image.handle)
        image.handle = -1
    }

    /**
     * An SVG is rasterised at the size it is first drawn at, a PNG decoded as it is.
     */
    private fun load(image: XenImage, width: Float, height: Float) {
        // A loaded image is never reloaded here, so later draws at other sizes scale the first
        // bitmap.
        if (image.handle >= 0) return
        val bytes = readResource(image.resourcePath)
        val pixels: ByteBuffer
        if (image.resourcePath.endsWith(".svg")) {
            // nsvgParse reads a zero-terminated string, hence the extra byte.
            val source = MemoryUtil.memAlloc(bytes.size + 1).put(bytes).put(0).flip()
            val svg: NSVGImage = NanoSVG.nsvgParse(source, MemoryStack.stackASCII("px"), SVG_DPI) ?: return
            MemoryUtil.memFree(source)
            image.width = width.toInt().coerceAtLeast(1)
            image.height = height.toInt().coerceAtLeast(1)
            pixels = MemoryUtil.memAlloc(image.width * image.height * 4)
            val rasterizer = NanoSVG.nsvgCreateRasterizer()
            // The smaller of the two axis scales keeps the SVG's aspect ratio and fits it inside
            // the bitmap. A 24 by 24 SVG first drawn at 48 by 32, for example, uses scale 1.33 and
            // covers a 32 by 32 area at the top left.
            NanoSVG.nsvgRasterize(rasterizer, svg, 0f, 0f, minOf(image.width / svg.width(), image.height / svg.height()),
                pixels, image.width, image.height, image.width * 4)
            NanoSVG.nsvgDeleteRasterizer(rasterizer)
            NanoSVG.nsvgDelete(svg)
        } else {
            val decoded: BufferedImage = ImageIO.read(bytes.inputStream()) ?: return
            image.width = decoded.width
            image.height = decoded.height
            pixels = MemoryUtil.memAlloc(image.width * image.height * 4)
            for (py in 0 until image.height) for (px in 0 until image.width) {
                val argb = decoded.getRGB(px, py)
                // getRGB gives ARGB, and the bytes are written as R, G, B, A. toByte keeps only
                // the low 8 bits, so no mask is needed.
                pixels.put((argb shr 16).toByte()).put((argb shr 8).toByte()).put(argb.toByte()).put((argb ushr 24).toByte())
            }
            pixels.flip()
        }
        // NanoVG uploads the pixels into its own texture, so the staging buffer is freed straight
        // after.
        image.handle = nvgCreateImageRGBA(context(), image.width, image.height, 0, pixels)
        MemoryUtil.memFree(pixels)
    }
}
