package ellalin.xenaddons.render

/**
 * An SVG or PNG from the class path. NanoVG loads it on first draw, since images may be made
 * before a frame exists; handle is -1 until then.
 */
class XenImage(val resourcePath: String) {
    var handle: Int = -1
    var width: Int = 0
    var height: Int = 0
}
