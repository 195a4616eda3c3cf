/*
 * Tags a Firebase Performance trace with three attributes: the content source from the presenter's
 * paginator, reached through the tracker, a fixed ui_type of Bottom Nav, and the number of
 * favorite sections.
 */
package flipboard.gui.section

import flipboard.io.FavoriteSections

internal class TraceAttributeSetter(private val owner: BottomNavTracker)
    : (com.google.firebase.perf.metrics.Trace) -> Unit {
    override fun invoke(it: com.google.firebase.perf.metrics.Trace) {
        it.putAttribute("content_source", owner.presenter.paginator.contentSource())
        it.putAttribute("ui_type", "Bottom Nav")
        // putAttribute takes string values, so the count is converted; for example, 12 favorites
        // are stored as "12".
        it.putAttribute("favorite_count", FavoriteSections.instance.size().toString())
    }
}
