package ellalin.xenaddons.gui.odin.ui.animations

/**
 * A timed animation: start() restarts the clock, and it runs for duration milliseconds.
 */
abstract class Animation<T : Number>(private val duration: Long) {
    private var startTime = 0L
    private var running = false

    fun start() {
        startTime = System.currentTimeMillis()
        running = true
    }

    fun isAnimating(): Boolean {
        if (running && System.currentTimeMillis() - startTime >= duration) running = false
        return running
    }

    /**
     * Progress from 0 to 100.
     */
    val percent: Float
        get() = if (duration <= 0) 100f else ((System.currentTimeMillis() - startTime) * 100f / duration).coerceIn(0f, 100f)

    protected abstract fun ease(t: Float): Float

    /**
     * The value between start and end at the eased progress; reverse runs from end to start.
     */
    fun get(start: Float, end: Float, reverse: Boolean = false): Float {
        val t = ease(percent / 100f)
        return if (reverse) end + (start - end) * t else start + (end - start) * t
    }
}
