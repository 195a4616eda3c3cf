package flipboard.util

import com.google.android.gms.ads.AdListener
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject
import java.io.IOException

/**
 * Listens to a unified DFP request: a failure ends the stream with an error; a click is logged
 * for the ad. Loaded ads reach the stream through the format listeners.
 */
internal class DfpNativeAdListener(
        private val subject: Subject<AdManager2.AdHolder>,
        private val adHolder: AdManager2.AdHolder,
        private val isBriefing: Boolean) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        if (subject.hasObservers()) {
            subject.onError(IOException("DFP ad failed to load ($errorCode)"))
        }
    }

    override fun onAdClicked() {
        AdManager2.logClick(adHolder.ad.click_value, adHolder.ad.click_tracking_urls, adHolder.ad, isBriefing)
    }
}
