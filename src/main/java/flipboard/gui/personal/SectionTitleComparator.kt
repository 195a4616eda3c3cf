/*
 * Uses compareValues, so a null display title sorts before any non-null one.
 */
package flipboard.gui.personal

import flipboard.service.Section

/**
 * Orders sections by display title.
 */
class SectionTitleComparator : Comparator<Section> {
    override fun compare(o1: Section, o2: Section): Int {
        return compareValues(o1.displayTitle, o2.displayTitle)
    }
}
