package flipboard.gui.section.item

import android.view.View
import flipboard.service.AdManager2
import flipboard.util.getActivity

/**
 * Called when a VideoAdItemView is clicked. Logs the click and hands it to AdManager2.
 */
internal class AdClickListener(private val itemView: VideoAdItemView) : View.OnClickListener {

    /**
     * Logs the click before handling it; a null feed item passes nulls to AdManager2 instead of
     * failing.
     */
    override fun onClick(view: View) {
        val clickValue = itemView.feedItem?.clickValue
        val trackingUrls = itemView.feedItem?.clickTrackingUrls
        AdManager2.logClick(clickValue, trackingUrls, itemView.feedItem?.flintAd, false)
        AdManager2.handleClick(getActivity(itemView), itemView.section, itemView.feedItem?.flintAd, itemView.feedItem?.sourceURL)
    }
}
