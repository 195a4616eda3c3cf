/*
 * Turns a section search response into topic entries and posts a task on the search function's
 * RecyclerView, which later shows them through the search function's adapter.
 */
package flipboard.activities

import flipboard.model.TopicInfo
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.functions.Consumer

class SearchResponseConsumer(private val searchFunction: SearchTextFunction): Consumer<SectionSearchResponse> {
    fun getSearchFunction(): SearchTextFunction {
        return searchFunction
    }

    override fun accept(value: SectionSearchResponse) {
        // Every result item becomes a TopicInfo with feed type "topic", carrying over the item's
        // remoteid and title.
        val results = value.searchResultItems.map { item -> TopicInfo().apply {
            feedType = "topic"
            remoteid = item.remoteid as String
            title = item.title }
        }
        // Posting queues the update on the view's message queue instead of changing the adapter
        // inside accept.
        searchFunction.recyclerView.post(SearchResultsPostTask(this, results))
    }
}
