/*
 * Keeps every section when the target is null. Otherwise it drops any section that is the same
 * section as the target.
 */
package flipboard.gui

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal class OtherSectionFilter
constructor(private val target: Section?) : Predicate<Section> {
    override fun test(it: Section): Boolean {
        return target == null || !it.isSameSection(target)
    }
}
