/*
 * Returns false for every section, so the SourcesBoard default hides none.
 */
package app.sources

import flipboard.service.Section

internal object SectionNeverHidden : (Section) -> Boolean {
    override fun invoke(section: Section): Boolean {
        return false
    }
}
