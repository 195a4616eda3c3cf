package flipboard.util

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener
import flipboard.model.DfpAdSize
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject

/**
 * A unified DFP request was answered with a banner: the holder keeps the banner view and its item
 * becomes an MRAID ad, then the holder is emitted.
 */
internal class DfpBannerAdLoadListener(
        private val adHolder: AdManager2.AdHolder,
        private val isBriefing: Boolean,
        private val subject: Subject<AdManager2.AdHolder>,
        private val builder: AdLoader.Builder,
        private val bannerSizes: List<DfpAdSize>) : OnPublisherAdViewLoadedListener {

    override fun onPublisherAdViewLoaded(adView: PublisherAdView) {
        adHolder.view = adView
        adHolder.ad.item.type = "mraid-adx"
        subject.onNext(adHolder)
        subject.onComplete()
    }
}
