/*
 * Forwards each drawing, transform, text and image call unchanged to XenNvgRenderer, so callers
 * depend on this object rather than on XenNvgRenderer directly. Default arguments are resolved
 * here before the backend sees them: an omitted font becomes getDefaultFont(), an omitted radius
 * becomes 0f and an omitted lineHeight becomes 1f. XenNvgSpecialElementRenderer shows the frame
 * order on the same backend: beginFrame, then the queued drawing, then endFrame.
 */
package ellalin.xenaddons.render

import ellalin.xenaddons.render.nvg.XenNvgRenderer

/** @suppress */
object XenRenderer {

    /**
     * Resolved on every call and used as the font default below, so each text call without a font
     * argument asks the backend again.
     */
    fun getDefaultFont(): XenFont = XenNvgRenderer.getDefaultFont()

    /** Returns the current device pixel ratio. */
    fun devicePixelRatio(): Float = XenNvgRenderer.devicePixelRatio()

    /**
     * This overload leaves the pixel ratio to the backend, while the next one passes an explicit
     * devicePixelRatio, such as 2f for a display with two device pixels per unit.
     */
    fun beginFrame(width: Float, height: Float) = XenNvgRenderer.beginFrame(width, height)
    fun beginFrame(width: Float, height: Float, devicePixelRatio: Float) = XenNvgRenderer.beginFrame(width, height, devicePixelRatio)
    fun endFrame() = XenNvgRenderer.endFrame()

    /**
     * push and pop, like pushScissor and popScissor, are meant to be used in matched pairs, but
     * nothing in this object checks that calls are balanced.
     */
    fun push() = XenNvgRenderer.push()
    fun pop() = XenNvgRenderer.pop()
    fun scale(x: Float, y: Float) = XenNvgRenderer.scale(x, y)
    fun translate(x: Float, y: Float) = XenNvgRenderer.translate(x, y)
    fun rotate(amount: Float) = XenNvgRenderer.rotate(amount)
    fun globalAlpha(amount: Float) = XenNvgRenderer.globalAlpha(amount)
    fun pushScissor(x: Float, y: Float, width: Float, height: Float) = XenNvgRenderer.pushScissor(x, y, width, height)
    fun popScissor() = XenNvgRenderer.popScissor()

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, thickness: Float, color: Int) =
        XenNvgRenderer.line(x1, y1, x2, y2, thickness, color)

    fun drawHalfRoundedRect(x: Float, y: Float, width: Float, height: Float, color: Int, radius: Float, roundTop: Boolean) =
        XenNvgRenderer.drawHalfRoundedRect(x, y, width, height, color, radius, roundTop)

    /**
     * The six-argument form passes a corner radius, and the five-argument form below leaves radius
     * handling to the backend.
     */
    fun rect(x: Float, y: Float, width: Float, height: Float, color: Int, radius: Float) =
        XenNvgRenderer.rect(x, y, width, height, color, radius)

    fun rect(x: Float, y: Float, width: Float, height: Float, color: Int) =
        XenNvgRenderer.rect(x, y, width, height, color)

    fun beveledRect(x: Float, y: Float, width: Float, height: Float, color: Int, cut: Float) =
        XenNvgRenderer.beveledRect(x, y, width, height, color, cut)

    fun hollowRect(x: Float, y: Float, width: Float, height: Float, thickness: Float, color: Int, radius: Float) =
        XenNvgRenderer.hollowRect(x, y, width, height, thickness, color, radius)

    fun hollowBeveledRect(x: Float, y: Float, width: Float, height: Float, thickness: Float, color: Int, cut: Float) =
        XenNvgRenderer.hollowBeveledRect(x, y, width, height, thickness, color, cut)

    /**
     * The 0f radius default is applied here rather than in the backend.
     */
    fun gradientRect(x: Float, y: Float, width: Float, height: Float, color1: Int, color2: Int, gradient: XenGradient, radius: Float = 0f) =
        XenNvgRenderer.gradientRect(x, y, width, height, color1, color2, gradient, radius)

    fun dropShadow(x: Float, y: Float, width: Float, height: Float, blur: Float, spread: Float, radius: Float) =
        XenNvgRenderer.dropShadow(x, y, width, height, blur, spread, radius)

    fun circle(x: Float, y: Float, radius: Float, color: Int) = XenNvgRenderer.circle(x, y, radius, color)
    /**
     * getDefaultFont() is evaluated only when the caller gives no font.
     */
    fun text(text: String, x: Float, y: Float, size: Float, color: Int, font: XenFont = getDefaultFont()) =
        XenNvgRenderer.text(text, x, y, size, color, font)

    fun textShadow(text: String, x: Float, y: Float, size: Float, color: Int, font: XenFont = getDefaultFont()) =
        XenNvgRenderer.textShadow(text, x, y, size, color, font)

    fun textWidth(text: String, size: Float, font: XenFont = getDefaultFont()) =
        XenNvgRenderer.textWidth(text, size, font)

    /**
     * wrappedTextBounds takes the same width, size, font and lineHeight, so a caller can measure
     * wrapped text with the same arguments it will draw with.
     */
    fun drawWrappedString(text: String, x: Float, y: Float, width: Float, size: Float, color: Int, font: XenFont = getDefaultFont(), lineHeight: Float = 1f) =
        XenNvgRenderer.drawWrappedString(text, x, y, width, size, color, font, lineHeight)

    fun wrappedTextBounds(text: String, width: Float, size: Float, font: XenFont = getDefaultFont(), lineHeight: Float = 1f) =
        XenNvgRenderer.wrappedTextBounds(text, width, size, font, lineHeight)

    /**
     * Wraps an existing texture id and its size and returns the backend's Int result unchanged.
     */
    fun createNvgImage(textureId: Int, textureWidth: Int, textureHeight: Int): Int =
        XenNvgRenderer.createNVGImage(textureId, textureWidth, textureHeight)

    /**
     * This overload takes an Int image with its texture size and a sub-rectangle, all passed
     * through as given, and the next one takes an XenImage instead.
     */
    fun image(image: Int, textureWidth: Int, textureHeight: Int, subX: Int, subY: Int, subW: Int, subH: Int, x: Float, y: Float, width: Float, height: Float, radius: Float = 0f) =
        XenNvgRenderer.image(image, textureWidth, textureHeight, subX, subY, subW, subH, x, y, width, height, radius)

    fun image(image: XenImage, x: Float, y: Float, width: Float, height: Float, radius: Float = 0f) =
        XenNvgRenderer.image(image, x, y, width, height, radius)

    /**
     * The XenImage returned here is the type deleteImage takes, so each created image can be
     * released through that call.
     */
    fun createImage(resourcePath: String): XenImage = XenNvgRenderer.createImage(resourcePath)

    fun deleteImage(image: XenImage) = XenNvgRenderer.deleteImage(image)

}
