package ellalin.xenaddons.gui.managers.config

/**
 * The config screen's view of the modules: the category tree and a value map whose keys are bound
 * to the modules' own enabled flags and settings, so a change written here reaches the module at
 * once and is saved with the modules' config.
 */
object ConfigManager {
    private class Binding(val read: () -> Any?, val write: (Any?) -> Unit)

    private val bindings = LinkedHashMap<String, Binding>()

    var configTree: List<CategoryElement> = emptyList()

    val configValueMap: MutableMap<String, Any?> = object : AbstractMutableMap<String, Any?>() {
        override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
            get() = bindings.mapValuesTo(LinkedHashMap()) { it.value.read() }.entries

        override fun get(key: String): Any? = bindings[key]?.read()

        override fun containsKey(key: String): Boolean = key in bindings

        /**
         * Writes through to the bound module; an unbound key is ignored.
         */
        override fun put(key: String, value: Any?): Any? {
            val binding = bindings[key] ?: return null
            val old = binding.read()
            binding.write(value)
            return old
        }
    }

    /**
     * Drops the old bindings and tree before a rebuild.
     */
    fun clear() {
        bindings.clear()
        configTree = emptyList()
    }

    fun bind(configKey: String, read: () -> Any?, write: (Any?) -> Unit) {
        bindings[configKey] = Binding(read, write)
    }

    fun getConfigValue(configKey: String): Any? = configValueMap[configKey]

    /**
     * Saves the modules' config file; a change and closing the screen save the same way.
     */
    fun saveConfig(closing: Boolean) {
        ellalin.xenaddons.config.ConfigManager.save()
    }

    /**
     * Every bound key always has the module's value; an unbound one is left alone.
     */
    fun ensureDefaultValue(element: ConfigElement) {
        if (element.configKey in bindings && configValueMap[element.configKey] == null && element.value != null) {
            configValueMap[element.configKey] = element.value
        }
    }
}
