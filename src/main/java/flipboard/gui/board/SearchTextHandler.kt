package flipboard.gui.board

import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.SearchResultItem
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

/**
 * Searches topics for the typed text and shows the results in the picker. Blank text brings back
 * the board's own topics.
 */
internal class SearchTextHandler(private val owner: TopicCustomizeController) : Consumer<CharSequence> {
    override fun accept(text: CharSequence) {
        val query = text.toString().trim()
        if (query.isEmpty()) {
            owner.topicPicker.clearPicker()
            return
        }
        FlipboardManager.instance.flapService.searchSectionsByType(query, "topic")
                .observeOnMainThread()
                .doOnNext { response ->
                    val topics = response.searchResultItems
                            .filter { it.feedType == SearchResultItem.FEED_TYPE_TOPIC && it.remoteid != null }
                            .map { item ->
                                TopicInfo().apply {
                                    feedType = "topic"
                                    remoteid = item.remoteid.toString()
                                    title = item.title
                                }
                            }
                    owner.topicPicker.appendSearchResults(topics)
                }
                .subscribe(ObserverAdapter())
    }
}
