package flipboard.gui.section.item

import flipboard.app.R
import app.ui.getDrawableOrThrow
import com.google.android.gms.ads.VideoController

/**
 * Keeps owner.resumeAfterViewed and the play button icon in step. End and pause show play, play
 * shows pause, and start sets the flag without changing the icon.
 */
internal class VideoAdCallbacks(private val owner: ConstructedNativeAdView) : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        owner.resumeAfterViewed = false
        owner.playButton.setImageDrawable(owner.context.getDrawableOrThrow(R.drawable.ic_play))
        owner.onFloaterDismissListener?.onDismiss()
        super.onVideoEnd()
    }

    override fun onVideoPause() {
        owner.resumeAfterViewed = false
        owner.playButton.setImageDrawable(owner.context.getDrawableOrThrow(R.drawable.ic_play))
        super.onVideoPause()
    }

    override fun onVideoPlay() {
        owner.resumeAfterViewed = true
        owner.playButton.setImageDrawable(owner.context.getDrawableOrThrow(R.drawable.ic_pause))
        super.onVideoPlay()
    }

    override fun onVideoStart() {
        owner.resumeAfterViewed = true
        super.onVideoStart()
    }
}
