/*
 * Wraps another comparator and, only when it reports a tie, orders the two items by their
 * CategoryElement name; the casts throw unless both items are CategoryElement.
 */
package ellalin.xenaddons.gui.config.ui

import ellalin.xenaddons.gui.managers.config.CategoryElement

class CategoryNameTieBreaker<T>(
    private val previousComparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousOrder = previousComparator.compare(a, b)
        if (previousOrder != 0) {
            return previousOrder
        }

        return compareValues((a as CategoryElement).name, (b as CategoryElement).name)
    }
}
