/*
 * Editing state is two character indices into the text from getter: caret, and anchor for the
 * other end of a selection. A selection exists only when anchor is non-negative and differs from
 * caret. The owner sets x, y, width and height, calls draw each frame and forwards clicks,
 * releases, key presses and typed characters. While a drag is live, draw moves the caret to the
 * mouse, which is how a selection follows it. Edits build a new string and hand it to setter, so
 * the handler holds no text of its own.
 */
package ellalin.xenaddons.gui.odin.ui

import ellalin.xenaddons.render.XenRenderer
import net.minecraft.client.Minecraft
import net.minecraft.client.input.CharacterEvent
import net.minecraft.client.input.KeyEvent
import org.lwjgl.glfw.GLFW
import kotlin.math.max
import kotlin.math.min

/**
 * A one-line text field drawn through XenRenderer in layout units. A left click inside starts
 * editing and places the caret (dragging selects); a left click outside, Enter or Escape stops it.
 * The text is read from getter and every edit goes to setter, cut to maxLength.
 */
class TextInputHandler(
    private val getter: () -> String,
    private val setter: (String) -> Unit,
    private val maxLength: Int,
) {
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f
    var listening = false
        private set

    /**
     * A slot between characters, from 0 before the first to text.length after the last.
     */
    private var caret = 0
    /**
     * -1 means no selection end is set.
     */
    private var anchor = -1
    private var dragging = false

    private fun textWidth(text: String) = XenRenderer.textWidth(text, TEXT_SIZE)

    /**
     * Returns the slot nearest mouseX by testing each character's midpoint. For "ab" at 10 units
     * per character and mouseX = 12, the first midpoint 5 is not past 12, the second midpoint 15
     * is, so the result is 1. Empty text, or a mouse left of x, gives 0; a mouse past the last
     * midpoint gives text.length.
     */
    private fun indexAt(mouseX: Float): Int {
        val text = getter()
        for (i in 1..text.length) {
            if (x + textWidth(text.substring(0, i)) - textWidth(text.substring(i - 1, i)) / 2f > mouseX) return i - 1
        }
        return text.length
    }

    private fun inside(mouseX: Float, mouseY: Float) = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height

    private fun hasSelection() = anchor >= 0 && anchor != caret

    fun draw(mouseX: Float, mouseY: Float, selectionColor: Int, textColor: Int, caretColor: Int) {
        val text = getter()
        // The text may have changed outside this handler, so caret is clamped before the substring
        // calls below, which would throw past the end.
        caret = caret.coerceIn(0, text.length)
        if (dragging) caret = indexAt(mouseX)
        // Clips everything to the field box; the text is always drawn from x, so any part past the
        // right edge is cut off.
        XenRenderer.pushScissor(x, y, width, height)
        if (listening && hasSelection()) {
            // anchor is clamped separately because the text may have shrunk since it was set.
            val from = min(anchor, caret).coerceAtMost(text.length)
            val to = max(anchor, caret).coerceAtMost(text.length)
            XenRenderer.rect(x + textWidth(text.substring(0, from)), y + 2f, textWidth(text.substring(from, to)), height - 4f, selectionColor)
        }
        XenRenderer.text(text, x, y + height / 2f - TEXT_SIZE / 2f, TEXT_SIZE, textColor)
        // Integer division by 500 flips between even and odd every half second, so the caret shows
        // for 500 ms and hides for 500 ms.
        if (listening && (System.currentTimeMillis() / 500) % 2 == 0L) {
            XenRenderer.rect(x + textWidth(text.substring(0, caret)), y + 3f, 1f, height - 6f, caretColor)
        }
        XenRenderer.popScissor()
    }

    fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
        // A left click outside ends editing; other buttons outside leave it running. Either way
        // the click is not consumed.
        if (!inside(mouseX, mouseY)) {
            if (button == 0) stopListening()
            return false
        }
        // A non-left click inside is not consumed and does not start editing.
        if (button != 0) return false
        listening = true
        caret = indexAt(mouseX)
        // anchor equals caret, so there is no selection until the drag moves the caret away.
        anchor = caret
        dragging = true
        return true
    }

    /**
     * The caret stays where draw last put it.
     */
    fun mouseReleased() {
        dragging = false
    }

    fun stopListening() {
        listening = false
        anchor = -1
        dragging = false
    }

    /**
     * Replaces the selection, or inserts at the caret, keeping the total within maxLength. With
     * maxLength 10, text length 8 and 2 characters selected, room is 10 - 6 = 4, so pasting
     * "abcdef" adds only "abcd". If the text is already over maxLength, room is negative and
     * nothing is added, but the selection is still removed.
     */
    private fun replaceSelection(insert: String) {
        val text = getter()
        val from = if (hasSelection()) min(anchor, caret) else caret
        val to = if (hasSelection()) max(anchor, caret) else caret
        val room = maxLength - (text.length - (to - from))
        val added = insert.take(max(0, room))
        setter(text.substring(0, from) + added + text.substring(to))
        // The caret ends just after the inserted text, and the selection is cleared.
        caret = from + added.length
        anchor = -1
    }

    /**
     * With shift held, the first move fixes the anchor at the old caret; without shift the
     * selection is dropped and the caret still moves from where it was.
     */
    private fun moveCaret(to: Int, select: Boolean) {
        if (select && anchor < 0) anchor = caret
        if (!select) anchor = -1
        caret = to.coerceIn(0, getter().length)
    }

    fun keyPressed(input: KeyEvent): Boolean {
        if (!listening) return false
        // The infix and binds tighter than !=, so this tests the masked bits; Control or Super
        // both count.
        val ctrl = input.modifiers() and (GLFW.GLFW_MOD_CONTROL or GLFW.GLFW_MOD_SUPER) != 0
        val shift = input.modifiers() and GLFW.GLFW_MOD_SHIFT != 0
        val text = getter()
        val keyboard = Minecraft.getInstance().keyboardHandler
        when (input.key()) {
            // Each edit has already gone to setter, so ending here needs no commit.
            GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> stopListening()
            // Without a selection, removes the character before the caret and steps back; at slot
            // 0 nothing happens.
            GLFW.GLFW_KEY_BACKSPACE -> if (hasSelection()) replaceSelection("") else if (caret > 0) {
                setter(text.substring(0, caret - 1) + text.substring(caret))
                caret--
            }
            // Removes the character after the caret; the caret stays put.
            GLFW.GLFW_KEY_DELETE -> if (hasSelection()) replaceSelection("") else if (caret < text.length) {
                setter(text.substring(0, caret) + text.substring(caret + 1))
            }
            GLFW.GLFW_KEY_LEFT -> moveCaret(caret - 1, shift)
            GLFW.GLFW_KEY_RIGHT -> moveCaret(caret + 1, shift)
            GLFW.GLFW_KEY_HOME -> moveCaret(0, shift)
            GLFW.GLFW_KEY_END -> moveCaret(text.length, shift)
            // Without ctrl, a plain A press does nothing here; the letter itself arrives through
            // charTyped.
            GLFW.GLFW_KEY_A -> if (ctrl) {
                anchor = 0
                caret = text.length
            }
            GLFW.GLFW_KEY_C -> if (ctrl && hasSelection()) keyboard.setClipboard(text.substring(min(anchor, caret), max(anchor, caret)))
            GLFW.GLFW_KEY_X -> if (ctrl && hasSelection()) {
                keyboard.setClipboard(text.substring(min(anchor, caret), max(anchor, caret)))
                replaceSelection("")
            }
            // Newlines become spaces so a paste stays on one line; replaceSelection then cuts it
            // to the room left.
            GLFW.GLFW_KEY_V -> if (ctrl) replaceSelection(keyboard.clipboard.replace("\n", " "))
        }
        // While editing, every key counts as handled, including keys with no branch above.
        return true
    }

    fun charTyped(input: CharacterEvent): Boolean {
        if (!listening) return false
        // A code point above the basic plane becomes a two-char string.
        val typed = String(Character.toChars(input.codepoint()))
        // Characters below space and DEL are dropped, so control input such as tab never reaches
        // the text.
        if (typed.none { it < ' ' || it == '\u007F' }) replaceSelection(typed)
        return true
    }

    private companion object {
        /**
         * In layout units; draw centres text of this height vertically in the field.
         */
        const val TEXT_SIZE = 16f
    }
}
