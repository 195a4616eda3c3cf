/*
 * Holds the event bus that search views emit to and listen on, the map from result feed types to
 * tab categories, and the functions that build and submit search usage events. Each tracking
 * function tags its event with type "search", the submitted query as target id and the typed text
 * as source, then submits it at once. trackSearch also stops the performance trace it is given,
 * ending the timing of that request.
 */
package flipboard.gui.search

import com.google.firebase.perf.metrics.Trace
import flipboard.model.SearchResultItem
import flipboard.toolbox.rx.EventBus
import flipboard.toolbox.usage.UsageEvent

/**
 * Search state shared between the search views (typeahead terms, recent searches, finished full
 * searches) and the usage events of search.
 */
object SearchEvents {

    /**
     * SearchEvent subclasses travel on this bus; for example, saving a recent search emits
     * RecentSearchUpdatedEvent.
     */
    val bus = EventBus<SearchEvent>()

    /**
     * The results tab that shows each kind of result, by the result's feed type.
     */
    val feedTypeToCategory: Map<String?, String> = mapOf(
            SearchResultItem.FEED_TYPE_TOPIC to "topic",
            SearchResultItem.FEED_TYPE_MAGAZINE to "magazine",
            SearchResultItem.FEED_TYPE_STORY to "story",
            "profile" to "profile",
            "social" to "social"
    )

    /**
     * Logs that search was entered, with no query data.
     */
    fun trackOpened() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "search")
                .submit()
    }

    /**
     * Logs a finished search request and closes its performance trace with the same figures.
     */
    fun trackSearch(searchText: String?, submittedQuery: String?, resultCount: Int, searchType: String, hasTopResult: Int,
                    navFrom: String?, networkTime: Long, success: Int, trace: Trace?) {
        // The general event fields are reused here: method takes the search type, nav_from the
        // navFrom argument, display_style the top-result flag and time_spent the network time.
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "search")
                .set(UsageEvent.CommonEventData.method, searchType)
                .set(UsageEvent.CommonEventData.target_id, submittedQuery)
                .set(UsageEvent.CommonEventData.source, searchText)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.number_items, resultCount)
                .set(UsageEvent.CommonEventData.display_style, hasTopResult)
                .set(UsageEvent.CommonEventData.time_spent, networkTime)
                .set(UsageEvent.CommonEventData.success, success)
                .submit()
        // A null trace skips both the attributes and the stop; trace attributes take strings,
        // hence the toString calls.
        trace?.let {
            it.putAttribute("search_type", searchType)
            it.putAttribute("result_count", resultCount.toString())
            it.putAttribute("success", success.toString())
            it.stop()
        }
    }

    /**
     * Logs a tap on a search result. isTopResult is 1 when the tapped row is the top result.
     */
    fun trackResultTap(searchText: String?, submittedQuery: String?, index: Int, resultItem: SearchResultItem,
                       isTopResult: Int, tabName: String, elapsedTime: Long) {
        // page_num holds the tapped row's index, and object_id holds the result's remote id as
        // text, or null when it has none.
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "search")
                .set(UsageEvent.CommonEventData.method, tabName)
                .set(UsageEvent.CommonEventData.target_id, submittedQuery)
                .set(UsageEvent.CommonEventData.source, searchText)
                .set(UsageEvent.CommonEventData.page_num, index)
                .set(UsageEvent.CommonEventData.object_id, resultItem.remoteid?.toString())
                .set(UsageEvent.CommonEventData.object_type, resultItem.feedType)
                .set(UsageEvent.CommonEventData.display_style, isTopResult)
                .set(UsageEvent.CommonEventData.time_spent, elapsedTime)
                .submit()
    }

    /**
     * Logs an action taken in search, such as a tab switch or a "more" tap.
     */
    fun trackSearchAction(searchText: String?, submittedQuery: String?, action: String) {
        // Only the action name is recorded, with no counts or timing.
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "search")
                .set(UsageEvent.CommonEventData.method, action)
                .set(UsageEvent.CommonEventData.target_id, submittedQuery)
                .set(UsageEvent.CommonEventData.source, searchText)
                .submit()
    }

    /**
     * Another name for trackSearchAction, taking the same arguments.
     */
    fun logSearchUsage(searchText: String?, submittedQuery: String?, action: String) = trackSearchAction(searchText, submittedQuery, action)

    /**
     * Both fields default to null and only TypeaheadTermsUpdatedEvent sets them, so the other two
     * events carry no query or terms.
     */
    open class SearchEvent(val query: String? = null, val terms: List<SearchResultItem>? = null) {
        class RecentSearchUpdatedEvent : SearchEvent()

        class FullSearchFinishedEvent : SearchEvent()

        class TypeaheadTermsUpdatedEvent(terms: List<SearchResultItem>, query: String) : SearchEvent(query, terms)
    }
}
