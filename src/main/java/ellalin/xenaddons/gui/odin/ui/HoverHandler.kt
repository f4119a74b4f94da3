/*
 * Tracks whether the mouse is inside a rectangle and turns each entry or exit into a 0–100 hover
 * percent driven by a linear animation.
 */
package ellalin.xenaddons.gui.odin.ui

import ellalin.xenaddons.gui.odin.ui.animations.LinearAnimation

class HoverHandler(delay: Long) {

    private val animation = LinearAnimation<Float>(delay)

    var isHovered: Boolean = false
        private set

    /**
     * While animating, entering reports the animation's percent and leaving reports its
     * complement; otherwise it snaps to 100 or 0.
     */
    fun percent() = if (!animation.isAnimating())
        if (isHovered) 100f else 0f
    else if (isHovered) animation.percent else 100f - animation.percent

    fun handle(mouseX: Float, mouseY: Float, x: Float, y: Float, width: Float, height: Float) {
        // Bounds are inclusive, so the rectangle's edges count as hovered.
        val currentlyHovered = x <= mouseX && mouseX <= x + width && y <= mouseY && mouseY <= y + height
        // Restarts only on a state change, so a steady hover never resets it.
        if (currentlyHovered != isHovered) {
            animation.start()
            isHovered = currentlyHovered
        }
    }
}
