/*
 * Keeps a section only when the fragment's categoryOf gives it this filter's category. It works as
 * a plain (Section) -> Boolean function.
 */
package flipboard.gui.personal

import flipboard.gui.personal.TocView.FilterCategory
import flipboard.service.Section

internal class CategoryFilter(private val fragment: TocView, private val category: FilterCategory) : (Section) -> Boolean {

    fun matchesCategory(section: Section) =
            category == fragment.categoryOf(section)

    override fun invoke(p1: Section) = matchesCategory(p1)
}
