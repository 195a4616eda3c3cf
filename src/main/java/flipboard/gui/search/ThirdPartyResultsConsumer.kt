/*
 * Turns third-party search results into one tab of the host view. Items from the flipboard service
 * or without a title are dropped. The rest are sorted by categoryListWeight and grouped by
 * categoryList, and within each group they are sorted by categoryWeight and grouped again by
 * categoryTitle. Each subgroup shows at most three rows plus a "show more" row. Each subgroup's
 * full list goes into host.moreItemsByCategory. The tab is then filled, further searching is
 * switched off, and the count of visible rows is tracked.
 */
package flipboard.gui.search

import flipboard.app.R
import app.ui.StringFormatter
import com.google.firebase.perf.metrics.Trace
import flipboard.model.SearchResultItem
import io.reactivex.functions.Consumer

internal class ThirdPartyResultsConsumer(private val host: SearchView, private val firstIndex: Int,
                                             private val startTime: Long,
                                             private val trace: Trace) : Consumer<List<SearchResultItem>> {
    override fun accept(items: List<SearchResultItem>) {
        // Cleared first so subgroups from an earlier search don't remain; putAll later overwrites
        // any title that repeats across groups.
        host.moreItemsByCategory.clear()
        val listItems = mutableListOf<ListItem>()
        var visibleItemCount = 0
        val filteredItems = items.filter { it.service != "flipboard" && !it.title.isNullOrEmpty() }
        val sortedItems = filteredItems.sortedWith(CategoryListWeightComparator())
        // groupBy keeps first-seen order, so groups follow the descending weight of their first
        // item.
        sortedItems.groupBy { it.categoryList }.forEach { (category, categoryItems) ->
            listItems += CategoryHeaderItem(category, true)
            categoryItems.sortedWith(CategoryWeightComparator())
                    .groupBy { it.categoryTitle }.mapValues { it.value.map { GeneralResultItem(it) } }.apply {
                        host.moreItemsByCategory.putAll(this)
                        forEach { (categoryTitle, resultItems) ->
                            listItems += CategoryHeaderItem(categoryTitle, false)
                            val limit = 3
                            val shownItems = resultItems.take(limit)
                            listItems += shownItems
                            visibleItemCount += shownItems.size
                            // Example: 5 items show 3 rows plus a MoreResultItem for 2 more,
                            // adding 4 to visibleItemCount; 3 or fewer items add no extra row.
                            // Header rows are never counted.
                            var difference = resultItems.size - limit
                            if (resultItems.size > limit) {
                                val socialServiceCount = host.activity.resources.getString(R.string.show_n_more_results_format)
                                val socialServiceTitle = StringFormatter.format(socialServiceCount, difference)
                                val service = resultItems.last().item.service
                                listItems += MoreResultItem("social", socialServiceTitle, categoryTitle, true, service)
                                visibleItemCount++
                            }
                        }
                    }
        }
        // With no rows left after filtering, the tab gets a single EmptySearchResult.
        if (listItems.isEmpty()) {
            host.setTabItems(firstIndex, listOf(EmptySearchResult()))
        } else {
            host.setTabItems(firstIndex, listItems)
        }
        host.shouldSearch = false
        val networkTime = System.currentTimeMillis() - startTime
        SearchEvents.trackSearch(host.readSearchText(), host.submittedQuery, visibleItemCount, "third_party_search", 0, "main_search", networkTime, 1, trace)
    }
}
