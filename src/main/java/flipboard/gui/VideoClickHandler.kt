/*
 * Handles a video link from the host ad view: records the click and builds a new FeedItem of type
 * "video" whose id and sourceURL are both the link, timestamped now. It then opens that item
 * through IntentFactory with "layout".
 */
package flipboard.gui

import flipboard.model.FeedItem
import flipboard.util.IntentFactory
import flipboard.util.getActivity

internal class VideoClickHandler(private val host: HomescreenMraidAdView) : (String) -> Unit {
    override fun invoke(url: String) {
        host.trackClick()
        val videoFeedItem = FeedItem().apply {
            id = url
            sourceURL = url
            type = "video"
            dateCreated = System.currentTimeMillis()
        }
        IntentFactory.openItem(host.getActivity(), videoFeedItem, "layout")
    }

}
