/*
 * Turns the callbacks of one Facebook native ad into a result on an Rx Subject. On load it builds
 * a feed item from the ad, stores it on the holder's ad, emits the holder once and completes. On
 * error it logs and fails the subject with an IOException. Clicks are reported through
 * AdManager2.logClick, and every callback logs only while AdManager2's log is enabled.
 */
package flipboard.util

import android.util.Log
import app.ui.StringFormatter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import flipboard.service.AdManager2
import io.reactivex.subjects.Subject
import java.io.IOException

class FacebookNativeAdListener(private val emitter: Subject<AdManager2.AdHolder>,
                               private val adHolder: AdManager2.AdHolder,
                               private val nativeAd: NativeAd,
                               private val feedAd: Boolean) : NativeAdListener {

    override fun onError(ad: Ad, error: AdError?) {
        val errorMessage: String
        if (error != null) {
            // With a message of "timeout" and code 1001 this yields "Facebook error timeout
            // (1001)".
            errorMessage = StringFormatter.format("Facebook error %s (%s)", error.errorMessage, error.errorCode)
        } else {
            errorMessage = "Facebook error, error object is null"
        }
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, errorMessage)
        }

        // The error reaches the emitter only while it has observers.
        if (emitter.hasObservers()) {
            // When no observer is attached, the error is only logged and the subject is left open.
            emitter.onError(IOException(errorMessage))
        }

    }

    override fun onLoggingImpression(ad: Ad) {
    }

    /**
     * Deliberately empty; the media is drawn by the ad's own view.
     */
    override fun onMediaDownloaded(ad: Ad) {
    }

    override fun onAdLoaded(ad: Ad) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "native facebook ad loaded")
        }
        val adItem = NativeAdHelper.createFacebookAdItem(nativeAd, adHolder)
        // The item is set before onNext so subscribers read a holder whose ad already carries the
        // built item.
        adHolder.ad.item = adItem
        emitter.onNext(adHolder)
        // Completing right after the single onNext means subscribers receive exactly one holder
        // from this listener.
        emitter.onComplete()
    }

    override fun onAdClicked(ad: Ad) {
        // The feedAd flag given at construction is passed through, so logClick can tell a feed ad
        // click from another one.
        AdManager2.logClick(adHolder.ad.click_value, adHolder.ad.click_tracking_urls, adHolder.ad, feedAd)
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "native facebook ad clicked")
        }
    }
}
