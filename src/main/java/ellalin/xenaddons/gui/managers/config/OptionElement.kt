/*
 * Pairs an option name with its setting inside a feature section.
 */
package ellalin.xenaddons.gui.managers.config

class OptionElement(val optionName: String, val configElement: ConfigElement) : ConfigContainer
