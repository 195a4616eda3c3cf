package flipboard.util

import android.util.Log
import app.ui.StringFormatter
import com.facebook.ads.G
import com.facebook.ads.a_2
import com.facebook.ads.h_2
import com.facebook.ads.i_2
import flipboard.service.AdManager2
import java.io.IOException

class FacebookNativeAdListener(private val emitter: e.b.j.e_2<AdManager2.AdHolder>,
                               private val adHolder: AdManager2.AdHolder,
                               private val nativeAd: G,
                               private val feedAd: Boolean) : i_2 {

    /**
     * A null error still produces a message, so logging and forwarding never depend on it.
     */
    override fun a(ad: a_2, error: h_2?) {
        val errorMessage: String
        if (error != null) {
            errorMessage = StringFormatter.format("Facebook error %s (%s)", error.b(), error.a())
        } else {
            errorMessage = "Facebook error, error object is null"
        }
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, errorMessage)
        }

        // The error reaches the emitter only when emitter.o() returns true.
        if (emitter.o()) {
            emitter.a(IOException(errorMessage))
        }

    }

    /**
     * Deliberately empty; this callback needs no handling.
     */
    override fun a(ad: a_2) {
    }

    override fun b(ad: a_2) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "native facebook ad loaded")
        }
        // ad.item is set before the holder is emitted, so receivers see the built item.
        val adItem = NativeAdHelper.createFacebookAdItem(nativeAd, adHolder)
        adHolder.ad.item = adItem
        emitter.a(adHolder)
        emitter.a()
    }

    override fun c(ad: a_2) {
        // The click is recorded with the ad's click value, tracking URLs and the feedAd flag
        // before logging.
        AdManager2.logClick(adHolder.ad.click_value, adHolder.ad.click_tracking_urls, adHolder.ad, feedAd)
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "native facebook ad clicked")
        }
    }
}
