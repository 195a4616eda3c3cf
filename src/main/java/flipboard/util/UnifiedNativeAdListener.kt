package flipboard.util

import com.google.android.gms.ads.formats.UnifiedNativeAd
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject

/**
 * Turns a loaded DFP native ad into the holder's item and emits the holder.
 */
internal class UnifiedNativeAdListener(
        private val adHolder: AdManager2.AdHolder,
        private val subject: Subject<AdManager2.AdHolder>) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        adHolder.ad.item = NativeAdHelper.buildUnifiedNativeAdItem(unifiedNativeAd, adHolder)
        subject.onNext(adHolder)
        subject.onComplete()
    }
}
