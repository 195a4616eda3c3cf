package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import io.reactivex.functions.Consumer

/**
 * A next results page that could not be loaded is reported to the user and logged as failed.
 */
internal class SearchErrorHandler(
        private val view: SearchView,
        private val startTime: Long,
        private val trace: Trace
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.showSearchError()
        val networkTime = System.currentTimeMillis() - startTime
        SearchEvents.trackSearch(view.readSearchText(), view.submittedQuery, 0, "more_results", 0, "main_search", networkTime, 0, trace)
    }
}
