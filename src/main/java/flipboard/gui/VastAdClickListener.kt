/*
 * Handles a tap on the persistent video ad by detaching the video controller and logging the click
 * with the ad item's click value and VAST click-tracking URLs. It then passes the VAST
 * click-through URL to AdManager2 to handle from the activity of the stored text view.
 */
package flipboard.gui

import android.view.View
import android.widget.TextView
import app.media.VastUtils
import flipboard.service.AdManager2
import flipboard.util.getActivity

internal class VastAdClickListener(
  private val view: TextView,
  private val owner: PersistentVideoAdView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.owner.videoController.setAttached(false)
        AdManager2.logClick(
            this.owner.adItem.clickValue,
            VastUtils.getClickTrackingUrls(this.owner.adItem.vast),
            this.owner.adItem.flintAd,
            true
        )
        // this.view is the stored TextView; the onClick parameter has the same name and shadows
        // it.
        AdManager2.handleClick(
            getActivity(this.view),
            null,
            this.owner.adItem.flintAd,
            VastUtils.getClickThroughUrl(this.owner.adItem.vast)
        )
    }
}
