package flipboard.util

import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject

/**
 * Turns a loaded DFP custom template ad into the holder's item and emits the holder.
 */
internal class CustomTemplateAdListener(
        private val adHolder: AdManager2.AdHolder,
        private val subject: Subject<AdManager2.AdHolder>) : NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

    override fun onCustomTemplateAdLoaded(customTemplateAd: NativeCustomTemplateAd) {
        adHolder.ad.item = NativeAdHelper.buildCustomTemplateItem(customTemplateAd, adHolder)
        subject.onNext(adHolder)
        subject.onComplete()
    }
}
