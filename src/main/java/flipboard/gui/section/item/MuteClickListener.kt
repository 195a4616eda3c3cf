/*
 * Flips the mute state of the ad's VideoController on each tap and swaps the tapped icon to match.
 */
package flipboard.gui.section.item

import android.view.View
import app.ui.getDrawableOrThrow
import com.google.android.gms.ads.VideoController
import flipboard.app.R

/**
 * Toggles the sound of an ad's video.
 */
internal class MuteClickListener(private val adView: ConstructedNativeAdView, private val videoController: VideoController) : View.OnClickListener {
    override fun onClick(v: View) {
        // Read from the controller on every tap rather than kept here.
        val mute = !videoController.isMuted
        videoController.mute(mute)
        (v as? android.widget.ImageView)?.setImageDrawable(adView.context.getDrawableOrThrow(if (mute) R.drawable.ic_volume_off else R.drawable.ic_volume_on))
    }
}
