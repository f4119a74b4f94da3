/*
 * One setting: key, widget type, an optional value, and a visibility predicate over a key-value
 * map that defaults to always shown.
 */
package ellalin.xenaddons.gui.managers.config

import ellalin.xenaddons.gui.config.ui.elements.base.ElementType

data class ConfigElement(
    val configKey: String,
    val type: ElementType,
    val shouldShow: (Map<String, Any?>) -> Boolean = { true },
    val value: Any? = null
) {
    // Declared in the body, so data-class equality and copies ignore it.
    var parent: ConfigContainer? = null
}
