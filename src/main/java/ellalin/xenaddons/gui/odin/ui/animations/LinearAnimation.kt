/*
 * Returns progress unchanged, so the value moves at constant speed.
 */
package ellalin.xenaddons.gui.odin.ui.animations

class LinearAnimation<T : Number>(duration: Long) : Animation<T>(duration) {
    override fun ease(t: Float) = t
}
