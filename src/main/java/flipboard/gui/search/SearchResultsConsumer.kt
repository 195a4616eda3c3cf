/*
 * Handles a finished main search. It measures network time from startTime and hands the term, the
 * host's submitted query, the source, the categories and the trace to the host SearchView. It then
 * switches the flipper to the search results page, after the results have been handed over.
 */
package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import flipboard.model.SearchResultCategory
import io.reactivex.functions.Consumer

internal class SearchResultsConsumer constructor(private val host: SearchView, private val startTime: Long, private val searchTerm: String,
                                                 private val source: String,
                                                 private val trace: Trace) : Consumer<List<SearchResultCategory>> {
	override fun accept(searchResultCategories: List<SearchResultCategory>) {
		val networkTime = System.currentTimeMillis() - startTime
		host.onSearchResults(searchTerm, host.submittedQuery, networkTime, source, searchResultCategories, trace)
		host.showContentPage(SearchView.ViewFlipperContentPage.SEARCH_RESULTS)
	}
}
