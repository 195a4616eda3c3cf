package flipboard.gui.section.item

import flipboard.app.R
import app.ui.getDrawableOrThrow
import com.google.android.gms.ads.VideoController

/**
 * Keeps owner.isResumeAfterViewed and the play button icon in step. a and b show play, c shows
 * pause, and d sets the flag without changing the icon.
 */
class VideoAdCallbacks(private val owner: ConstructedNativeAdView) : VideoController.VideoLifecycleCallbacks() {
    override fun a() {
        owner.isResumeAfterViewed = false
        owner.playButton.setImageDrawable(getDrawableOrThrow(owner.context, R.drawable.ic_play))
        owner.floaterDismissListener?.onDismiss()
        super.a()
    }

    override fun b() {
        owner.isResumeAfterViewed = false
        owner.playButton.setImageDrawable(getDrawableOrThrow(owner.context, R.drawable.ic_play))
        super.b()
    }

    override fun c() {
        owner.isResumeAfterViewed = true
        owner.playButton.setImageDrawable(getDrawableOrThrow(owner.context, R.drawable.ic_pause))
        super.c()
    }

    override fun d() {
        owner.isResumeAfterViewed = true
        super.d()
    }
}
