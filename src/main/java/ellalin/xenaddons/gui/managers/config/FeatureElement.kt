package ellalin.xenaddons.gui.managers.config

class FeatureElement(
    val featureName: String, val description: String, val configElement: ConfigElement,
) : ConfigContainer {
    /**
     * Keyed by section name, keeping sections in insertion order.
     */
    val options = mutableMapOf<String, MutableList<OptionElement>>()
    /**
     * Returns this for chaining. A repeated option name in the same section keeps the first one.
     */
    fun addFeatureOption(
        optionName: String,
        sectionName: String = "Options",
        element: ConfigElement
    ): FeatureElement {
        val option = OptionElement(optionName, element)
        option.configElement.parent = option

        // Get or create the section list
        val optionsList = options.getOrPut(sectionName) { mutableListOf() }

        // Only add if no option with this name exists in the section
        if (!optionsList.any { it.optionName == optionName }) {
            optionsList.add(option)
        }

        // Ensure the default value is set in the manager
        ConfigManager.ensureDefaultValue(element)

        return this
    }
}
