/*
 * The two directions a gradient can run: left to right, or top to bottom.
 */
package ellalin.xenaddons.render

enum class XenGradient {
    LeftToRight,
    TopToBottom
}
