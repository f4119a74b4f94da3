/*
 * Each widget kind is a data class holding its own settings and default, so two elements of the
 * same kind with equal fields compare equal. Because the class is sealed, a when over ElementType
 * can cover every kind without an else branch.
 */
package ellalin.xenaddons.gui.config.ui.elements.base

import ellalin.xenaddons.gui.config.ui.elements.MCColorCode
import java.awt.Color

/**
 * The kinds of config widget, each with what it needs to draw and its default value.
 */
sealed class ElementType {
    data class Switch(val default: Boolean) : ElementType()
    data class Slider(val min: Double, val max: Double, val default: Double, val showDouble: Boolean) : ElementType()
    data class Dropdown(val options: List<String>, val default: Int) : ElementType()
    data class TextInput(val default: String, val placeholder: String, val maxLength: Int) : ElementType()
    data class ColorPicker(val default: Color) : ElementType()
    data class Keybind(val default: Int) : ElementType()
    /**
     * Data class equality compares onClick by the function object, so two Buttons with the same
     * text are equal only if they share one lambda instance.
     */
    data class Button(val text: String, val onClick: () -> Unit) : ElementType()
    data class TextParagraph(val text: String) : ElementType()
    /**
     * The defaults are a Set, so each index can be listed at most once.
     */
    data class MultiCheckbox(val options: List<String>, val default: Set<Int>) : ElementType()
    data class MCColorPicker(val default: MCColorCode) : ElementType()
}
