/*
 * Turns an ad holder into an observable. For a valid standard MRAID ad, the ad view is built on
 * the main thread under a timeout. Every other holder is passed through unchanged.
 */
package flipboard.service

import android.content.Context
import app.ui.subscribeOnMainThread
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class MraidAdLoader(val service: AdManager, val context: Context) : Function<AdManager2.AdHolder, Observable<AdManager2.AdHolder>> {
    override fun apply(holder: AdManager2.AdHolder): Observable<AdManager2.AdHolder> {
        val ad = holder.ad
        if (ad.ad_type == "standard" && ad.item?.isMraidAd() == true && ad.isValid) {
            // A timeout or load error logs an UNPLACED impression and reports the crash, and the
            // error still reaches downstream subscribers.
            return Observable.create(MraidViewEmitter(this, holder, ad)).subscribeOnMainThread()
                    .timeout(AppConfig.instance.briefingMraidAdsTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                    .doOnError(ImpressionFailureHandler(this, ad))
        } else {
            return Observable.just(holder)
        }
    }
}
