/*
 * Runnable that, when posted, pushes its fixed topic list into the adapter reached through the
 * consumer's search function.
 */
package flipboard.activities

import flipboard.model.TopicInfo

class SearchResultsPostTask(consumer: SearchResponseConsumer, results: List<TopicInfo>): Runnable {
    val consumer: SearchResponseConsumer = consumer
    val results: List<TopicInfo> = results

    override fun run() {
        this.consumer.getSearchFunction().adapter.showSearchResults(results)
    }
}
