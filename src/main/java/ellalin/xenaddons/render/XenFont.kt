package ellalin.xenaddons.render

/**
 * A TrueType font from the class path, known to NanoVG by its name once loaded.
 */
class XenFont(val name: String, val resourcePath: String)
