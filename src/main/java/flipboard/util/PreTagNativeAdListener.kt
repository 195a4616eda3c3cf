/*
 * A singleton listener for pre-tagged native ads that only logs their arrival while AdManager2's
 * log is enabled; the ad itself is not kept.
 */
package flipboard.util

import android.util.Log
import com.google.android.gms.ads.formats.UnifiedNativeAd
import flipboard.service.AdManager2

object PreTagNativeAdListener : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP pre-tagging received an native ad")
        }
    }
}
