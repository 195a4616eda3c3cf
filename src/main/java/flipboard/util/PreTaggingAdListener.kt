package flipboard.util

import android.util.Log
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener
import flipboard.service.AdManager2

/**
 * Single shared instance. The loaded banner of a pre-tagging request is only logged, never shown.
 */
internal object PreTaggingAdListener : OnPublisherAdViewLoadedListener {

    override fun onPublisherAdViewLoaded(adView: PublisherAdView) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP pre-tagging received a banner ad")
        }
    }
}
