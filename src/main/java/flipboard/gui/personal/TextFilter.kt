/*
 * Keeps sections whose display title contains the query, ignoring case; a null title never
 * matches.
 */
package flipboard.gui.personal

import flipboard.service.Section

internal class TextFilter(private val query: CharSequence) : (Section) -> Boolean {

    fun matchesQuery(section: Section) = section.displayTitle?.let { it.contains(query, true) } ?: false

    override fun invoke(p1: Section) = matchesQuery(p1)
}
