/*
 * Pairs each chat colour code string with the java.awt.Color it is drawn in; the entries run in
 * code order from 0 to 9 and then a to f.
 */
package ellalin.xenaddons.gui.config.ui.elements

import java.awt.Color

/**
 * The sixteen Minecraft chat colours, by their section-sign code.
 */
enum class MCColorCode(val code: String, val color: Color) {
    /**
     * Color(int) reads the number as 0xRRGGBB with alpha 255, so BLACK is opaque black rather than
     * transparent.
     */
    BLACK("\u00A70", Color(0x000000)),
    DARK_BLUE("\u00A71", Color(0x0000AA)),
    DARK_GREEN("\u00A72", Color(0x00AA00)),
    DARK_AQUA("\u00A73", Color(0x00AAAA)),
    DARK_RED("\u00A74", Color(0xAA0000)),
    DARK_PURPLE("\u00A75", Color(0xAA00AA)),
    GOLD("\u00A76", Color(0xFFAA00)),
    GRAY("\u00A77", Color(0xAAAAAA)),
    DARK_GRAY("\u00A78", Color(0x555555)),
    BLUE("\u00A79", Color(0x5555FF)),
    GREEN("\u00A7a", Color(0x55FF55)),
    AQUA("\u00A7b", Color(0x55FFFF)),
    RED("\u00A7c", Color(0xFF5555)),
    LIGHT_PURPLE("\u00A7d", Color(0xFF55FF)),
    YELLOW("\u00A7e", Color(0xFFFF55)),
    WHITE("\u00A7f", Color(0xFFFFFF))
}
