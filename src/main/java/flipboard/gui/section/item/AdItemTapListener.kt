/*
 * Handles an ad tap in a fixed order. It logs the tap_to_expand metric if present, logs the click
 * only when clickValue is set, and opens the item only when toValidItem yields one. Then, 500 ms
 * later on the main thread, it launches video. Flint ads start a video activity from relatedItem's
 * H.264 URL, and every other item is played through playFeedItemVideo with linkedItem.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.gui.section.handleLayoutItemClick
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.VideoLauncher
import flipboard.util.getActivity

/**
 * Handles a tap on an ad item in a [PostItemView]: logs the tap and the click, opens the item
 * and, after a short delay, starts its video.
 */
internal class AdItemTapListener(
        private val owner: PostItemView,
        private val item: FeedItem,
        private val section: Section,
        private val relatedItem: FeedItem?,
        private val linkedItem: FeedItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        item.adMetricValues?.tap_to_expand?.let {
            AdManager2.logMetricForAd(it, item.flintAd, true, false)
        }
        item.clickValue?.let { clickValue ->
            AdManager2.logClick(clickValue, item.clickTrackingUrls, item.flintAd, false)
        }
        item.toValidItem()?.also { layoutFeedItem ->
            handleLayoutItemClick(layoutFeedItem, section, 0, owner.getActivity(), false, owner, "layout_video_indicator")
        }
        // The video start is delayed rather than run at once, so it is queued after the item-open
        // call above.
        FlipboardManager.instance.postToMainThreadDelayed(500) {
            when {
                item.flintAd != null -> {
                    // The video is treated as vertical only when the image's aspect ratio is below
                    // 1, such as 0.56. With no available image it is not vertical.
                    val vertical = item.availableImage?.let {
                        it.aspectRatio() < 1
                    } ?: false
                    // relatedItem is nullable, so this URL may be null when it reaches
                    // startVideoActivity.
                    val url = relatedItem?.h264URL
                    VideoLauncher.startVideoActivity(owner.getActivity(), url, item.metricValues, vertical, section)
                }
                else -> VideoLauncher.playFeedItemVideo(
                        owner.getActivity(), section.remoteId, item.idString, linkedItem, item.articleUrl,
                        "layout_video_indicator", false
                )
            }
        }
    }
}
