package flipboard.util

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject
import java.io.IOException

/**
 * Listens to a banner-only DFP request: a loaded banner is kept in the holder, which is emitted; a
 * failure ends the stream with an error; a click is logged for the ad.
 */
internal class DfpBannerAdListener(
        private val adView: PublisherAdView,
        private val adHolder: AdManager2.AdHolder,
        private val isBriefing: Boolean,
        private val subject: Subject<AdManager2.AdHolder>) : AdListener() {

    override fun onAdLoaded() {
        adHolder.view = adView
        adHolder.ad.item.type = "mraid-adx"
        subject.onNext(adHolder)
        subject.onComplete()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        if (subject.hasObservers()) {
            subject.onError(IOException("DFP banner failed to load ($errorCode)"))
        }
    }

    override fun onAdClicked() {
        AdManager2.logClick(adHolder.ad.click_value, adHolder.ad.click_tracking_urls, adHolder.ad, isBriefing)
    }
}
