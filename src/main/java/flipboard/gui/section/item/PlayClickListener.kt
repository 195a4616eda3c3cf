package flipboard.gui.section.item

import android.view.View
import com.google.android.gms.ads.VideoController

/**
 * Plays or pauses an ad's video; the play button icon follows through [VideoAdCallbacks].
 */
internal class PlayClickListener(private val adView: ConstructedNativeAdView, private val videoController: VideoController) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adView.resumeAfterViewed) {
            videoController.pause()
        } else {
            videoController.play()
        }
    }
}
