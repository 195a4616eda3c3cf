/*
 * Installs loaded topics as the adapter's main list and shows it; a null or empty list throws
 * instead.
 */
package flipboard.activities

import flipboard.model.TopicInfo

internal class TopicsLoadedConsumer<T>(
    private val adapter: TopicPickerActivity.TopicPickerAdapter
) : e.b.d.e_2<List<TopicInfo>>
{
    override
    fun accept(pageItems: List<TopicInfo>?)
    {
        // An empty result is treated as a failure rather than shown as an empty list.
        if (pageItems == null || pageItems.isEmpty()) {
            throw IllegalArgumentException("No results for editorial boards in multi-topic picker")
        }

        adapter.mainListTopics = pageItems

        adapter.showMainList()
    }
}
