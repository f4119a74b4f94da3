package ellalin.xenaddons.gui.odin.ui.animations

/**
 * Fast at first, slowing to the end (cubic).
 */
class EaseOutAnimation(duration: Long) : Animation<Float>(duration) {
    override fun ease(t: Float): Float {
        val inv = 1f - t
        return 1f - inv * inv * inv
    }
}
