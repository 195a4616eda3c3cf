/*
 * Rx filter that passes only section item events that are not refreshes.
 */
package flipboard.gui.section

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal object UnhandledItemEventFilter : Predicate<Section.SectionItemEvent> {
    override fun test(it: Section.SectionItemEvent): Boolean = !it.isRefresh
}
