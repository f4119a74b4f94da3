/*
 * Maps progress t from 0 to 1 onto a cubic curve; both halves meet at 0.5 when t is 0.5.
 */
package ellalin.xenaddons.gui.odin.ui.animations

/**
 * Slow at both ends (cubic).
 */
class EaseInOutAnimation(duration: Long) : Animation<Float>(duration) {
    override fun ease(t: Float): Float =
        if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f).let { it * it * it } / 2f
}
