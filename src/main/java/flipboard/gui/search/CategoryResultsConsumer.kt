/*
 * Handles the reply to a "more results" request for one category. It uses only the first category
 * in the list. The host SearchView builds that category's rows, a MoreResultItem is appended when
 * the reply carries a moreResult, and the host replaces its rows between firstIndex and lastIndex.
 * Every reply is then tracked as "more_results", timed from startTime, under the given trace.
 */
package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import flipboard.model.SearchResultCategory
import io.reactivex.functions.Consumer

internal class CategoryResultsConsumer constructor(private val host: SearchView, private val firstIndex: Int,
                                                   private val lastIndex: Int, private val startTime: Long,
                                                   private val trace: Trace) : Consumer<List<SearchResultCategory>> {
	override fun accept(searchResultCategories: List<SearchResultCategory>) {
		// An empty reply leaves the host's rows untouched, but it is still tracked below.
		if (searchResultCategories.isNotEmpty()) {
			val first = searchResultCategories[0]
			val items = host.buildCategoryItems(first)
			val moreResult = first.moreResult

			if (moreResult != null) {
				val category = first.category
				val categoryTitle = first.categoryTitle
				items.add(MoreResultItem(category, categoryTitle, moreResult, false))
			}

			host.updateCategoryItems(items, firstIndex, lastIndex)
		}

		val networkTime = System.currentTimeMillis() - startTime
		// Counts items in the first category only; an empty reply or a null item list counts as 0.
		val resultCount = searchResultCategories.firstOrNull()?.searchResultItems?.size ?: 0
		SearchEvents.trackSearch(host.readSearchText(), host.submittedQuery, resultCount, "more_results", 0, "main_search", networkTime, 1, trace)
	}
}
