/*
 * Names a config category and keeps its features in insertion order.
 */
package ellalin.xenaddons.gui.managers.config

data class CategoryElement(val name: String) {
    val features = mutableListOf<FeatureElement>()
}
