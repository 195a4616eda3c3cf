/*
 * Collects story posts from one section fetch and writes them into one tab (index) of the host's
 * results adapter. FetchStarted clears the caller-owned items list, and each NewItem whose valid
 * form is a PostItem is appended. FetchEnded or Error replaces the tab's rows from that list, sets
 * the host's autoLoadSection flag and tracks the search. The list is mutated here and persists
 * between events, so it holds the posts of the latest fetch only.
 */
package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.toValidItem
import flipboard.service.Section
import flipboard.service.Section.SectionItemEvent
import io.reactivex.functions.Consumer

internal class SectionItemEventHandler(private val host: SearchView, private val items: MutableList<PostItem<FeedItem>>, private val index: Int, private val section: Section,
                                          private val trace: Trace) : Consumer<SectionItemEvent> {
    override fun accept(sectionItemEvent: SectionItemEvent) {
        if (sectionItemEvent is SectionItemEvent.FetchStarted) {
            items.clear()
        } else if (sectionItemEvent is SectionItemEvent.NewItem) {
            val item = sectionItemEvent.item.toValidItem()
            if (item is PostItem<FeedItem>) {
                items.add(item)
            }
        } else if (sectionItemEvent is SectionItemEvent.FetchEnded || sectionItemEvent is SectionItemEvent.Error) {
            val sectionItems = host.resultsAdapter.pageItems
            val list = when {
                // A tab whose first row is still the placeholder, with no posts collected, gets a
                // single EmptySearchResult; otherwise each collected post, possibly none, becomes
                // a StoryResultItem.
                sectionItems[index].getOrNull(0) is SearchPlaceholderItem && items.isEmpty() ->
                    listOf(EmptySearchResult())
                else -> items.map {
                    StoryResultItem(section, it)
                }
            }
            host.updateCategoryItems(list, index, sectionItems[index].size - 1)

            val isError = sectionItemEvent is SectionItemEvent.Error
            // Auto-loading is flagged only when the fetch failed with nothing collected; a success
            // or a partly filled error clears it.
            host.autoLoadSection = isError && items.isEmpty()

            var success = if (isError) 0 else 1
            // Refresh fetches are tracked as more_article_request under host.loadTrace; other
            // fetches are tracked as article_search under this handler's trace. Both are timed
            // from host.lastLoadTime.
            val type = if (sectionItemEvent.isRefresh) "more_article_request" else "article_search"
            val networkTime = System.currentTimeMillis() - host.lastLoadTime
            val traceToShow = if (sectionItemEvent.isRefresh) host.loadTrace else trace
            SearchEvents.trackSearch(host.readSearchText(), host.submittedQuery, items.size, type, 0, "main_search", networkTime, success, traceToShow)
        }
    }
}
