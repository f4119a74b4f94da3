/*
 * Orders FeatureElement items by lowercased featureName, so "alpha" and "Alpha" compare equal.
 */
package ellalin.xenaddons.gui.config.ui

import ellalin.xenaddons.gui.managers.config.FeatureElement

class FeatureNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FeatureElement).featureName.lowercase(), (b as FeatureElement).featureName.lowercase())
    }
}
