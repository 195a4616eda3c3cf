package flipboard.gui.section.item

import android.view.View
import flipboard.gui.section.handleLayoutItemClick
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.getActivity

/**
 * Handles a tap on an ad item in a [PostCoverView]: logs the tap and the click, opens the item
 * and runs [VideoIndicatorAction] after a short delay.
 */
internal class FeedAdTapListener(
        val owner: PostCoverView,
        val item: FeedItem,
        val section: Section,
        val relatedItem: FeedItem,
        val linkedItem: FeedItem
) : View.OnClickListener {
    /**
     * The tap-to-expand metric and the click are logged before the item opens. Each log is skipped
     * when its value is null.
     */
    override fun onClick(v: View) {
        item.adMetricValues?.tap_to_expand?.let {
            AdManager2.logMetricForAd(it, item.flintAd, true, false)
        }
        item.clickValue?.let { clickValue ->
            AdManager2.logClick(clickValue, item.clickTrackingUrls, item.flintAd, false)
        }
        // Items that toValidItem rejects are not opened, but the delayed action below still runs.
        item.toValidItem()?.also { layoutFeedItem ->
            handleLayoutItemClick(layoutFeedItem, section, 0, owner.getActivity(), false, owner, "layout_video_indicator")
        }
        // VideoIndicatorAction runs later through runDelayed, whether or not the item was opened.
        FlipboardManager.instance.postToMainThreadDelayed(500, VideoIndicatorAction(this))
    }
}
