/*
 * Lets through only section item events that are not refreshes.
 */
package flipboard.gui.board

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal object ValidItemFilter : Predicate<Section.SectionItemEvent> {
    override fun test(event: Section.SectionItemEvent): Boolean {
        return !event.isRefresh
    }
}
