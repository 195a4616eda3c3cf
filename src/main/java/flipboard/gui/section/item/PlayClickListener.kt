/*
 * Handles taps on a ConstructedNativeAdView by pausing or playing its video through the given
 * VideoController.
 */
package flipboard.gui.section.item

import android.view.View
import com.google.android.gms.ads.VideoController

internal class PlayClickListener(
        private val owner: ConstructedNativeAdView,
        private val ad: VideoController)
: View.OnClickListener {
    override fun onClick(view: View) {
        // The owner's resumeAfterViewed flag is read on each tap; when it is set, the tap pauses
        // instead of playing.
        if (owner.resumeAfterViewed) {
            ad.pause()
        } else {
            ad.play()
        }
    }
}
