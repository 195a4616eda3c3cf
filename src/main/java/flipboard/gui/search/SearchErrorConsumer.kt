package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import io.reactivex.functions.Consumer

/**
 * A tab whose search failed shows the "no results" row, and the failure is logged.
 */
internal class SearchErrorConsumer(
        private val view: SearchView,
        private val tabIndex: Int,
        private val startTime: Long,
        private val trace: Trace
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.setTabItems(tabIndex, listOf(EmptySearchResult()))
        val networkTime = System.currentTimeMillis() - startTime
        SearchEvents.trackSearch(view.readSearchText(), view.submittedQuery, 0, "third_party_search", 0, "main_search", networkTime, 0, trace)
    }
}
