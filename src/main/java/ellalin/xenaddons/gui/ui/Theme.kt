package ellalin.xenaddons.gui.ui

import kotlin.math.roundToInt

/**
 * The config screen's colours (ARGB). Primary is the menu colour that the Colors module sets.
 */
enum class Theme(var color: Int) {
    Bg(0xFF1B1B1F.toInt()),
    BgLight(0xFF26262C.toInt()),
    BgDark(0xFF121215.toInt()),
    Primary(0xFFA020F0.toInt()),
    Component(0xFFE8E8EE.toInt()),
    Border(0xFF3C3C46.toInt()),
    BorderMuted(0xFF2C2C33.toInt()),
    TextMuted(0xFF7A7A86.toInt());

    fun withAlpha(alpha: Float): Int = (color and 0xFFFFFF) or ((alpha.coerceIn(0f, 1f) * 255).roundToInt() shl 24)

    companion object {
        /**
         * Multiplies each RGB channel by factor (above 1 lightens, below darkens), keeping alpha.
         */
        @JvmStatic
        fun shift(color: Int, factor: Float): Int {
            fun channel(shift: Int) = (((color shr shift) and 0xFF) * factor).roundToInt().coerceIn(0, 255) shl shift
            return (color and 0xFF000000.toInt()) or channel(16) or channel(8) or channel(0)
        }
    }
}
