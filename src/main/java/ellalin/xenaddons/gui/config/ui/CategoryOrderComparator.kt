/*
 * Orders CategoryElement items by where their lowercased name sits in ClickGUI.categoryOrder, e.g.
 * "misc" at 0 before "dev" at 2; all unlisted names share Int.MAX_VALUE and so tie with each
 * other.
 */
package ellalin.xenaddons.gui.config.ui

import ellalin.xenaddons.gui.managers.config.CategoryElement

class CategoryOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val categoryOrder = ClickGUI.categoryOrder
        // Categories missing from the order list sort last
        return compareValues(
            categoryOrder.indexOf((a as CategoryElement).name.lowercase()).takeIf { it >= 0 }
                ?: Int.MAX_VALUE,
            categoryOrder.indexOf((b as CategoryElement).name.lowercase()).takeIf { it >= 0 }
                ?: Int.MAX_VALUE,
        )
    }
}
