package flipboard.gui.board

import flipboard.model.TopicInfo
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.functions.Consumer

/**
 * Callback for topic search results.
 *
 * Turns the server response into a list of topics and posts it to the controller.
 */
internal class SearchResultsConsumer(private val owner: SearchTextHandler) : Consumer<SectionSearchResponse> {
    override fun accept(response: SectionSearchResponse) {
        val results = response.searchResultItems
                .map {
                    TopicInfo().apply {
                        feedType = "topic"
                        // A remoteid that isn't a String throws here; the search chain's
                        // onErrorResumeNext turns that into an empty result.
                        remoteid = it.remoteid as String
                        title = it.title
                    }
                }
        // Posted through the content view's handler, so results show after the current
        // main-thread work finishes.
        owner.owner.contentView.handler.post { owner.owner.topicPicker.appendSearchResults(results) }
    }
}
