/*
 * Runs as the error handler of performSearch's request: it shows the generic error toast, then
 * logs the search with zero results and the time since that request started.
 */
package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import io.reactivex.functions.Consumer

/**
 * A failed search is reported to the user and logged as failed.
 */
internal class SearchFailureConsumer(
        private val view: SearchView,
        private val startTime: Long,
        private val query: String,
        private val navFrom: String,
        private val trace: Trace
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.showSearchError()
        // startTime is the captured request time, so a newer search does not change it.
        val networkTime = System.currentTimeMillis() - startTime
        SearchEvents.trackSearch(query, view.submittedQuery, 0, "initial_search", 0, navFrom, networkTime, 0, trace)
    }
}
