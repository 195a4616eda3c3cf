/*
 * Decides, per ad holder, whether a video ad plays in a floating view instead of its slot. A VAST
 * ad builds its floater inline. A DFP native video ad hands the work to NativeAdEmitter, which
 * reads this transformer's manager, context, section and gate. Any other ad passes through
 * unchanged. Both floater paths set the floater as the holder's container before emitting, then
 * give it to the gate.
 */
package flipboard.service

import android.content.Context
import flipboard.gui.FloaterPresenter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function

// Returns an Observable that emits the passed-in value, with a floater view attached to it if persistent
// video is eligible to happen.
internal class AdHolderTransformer(val manager: AdManager, private val enabled: Boolean, val gate: FloaterPresenter,
                                   val context: Context, val section: Section) : Function<AdManager2.AdHolder, Observable<AdManager2.AdHolder>> {
    override fun apply(adHolder: AdManager2.AdHolder): Observable<AdManager2.AdHolder> {
        val adItem = adHolder.ad.item
        val nativeAd = adItem.dfpUnifiedNativeAd
        val refersTo = adItem.refersTo

        return when {
            // A floater is only built while the gate holds none. needsPlacement is cleared when
            // apply runs, before anyone subscribes.
            adHolder.ad.isVast && AdManager.isPersistentVideoAdEnabled && !enabled && !gate.hasFloater() -> {
                manager.needsPlacement = false
                Observable.create(ObservableOnSubscribe<AdManager2.AdHolder> { emitter ->
                    val autonView = CreativeAutonFloater.create(context, document = adHolder.asset, startsOnCreate = false, provideViewNow = false)
                    val floater = autonView.createHolder()

                    // On success the floater holder is completed; load failures are ignored.
                    autonView.loadForFloater({ floater.complete() }, {})

                    autonView.show()
                    adHolder.container = floater
                    emitter.onNext(adHolder)
                    emitter.onComplete()
                    gate.showFloater(floater)
                    // When the gate hides the floater, the creative view is destroyed.
                    gate.onHideCallback = {
                        autonView.destroy()
                    }
                })
            }
            // nativeAd and refersTo are read into locals so these null checks let them pass as
            // non-null to NativeAdEmitter.
            adHolder.ad.isDfpVideoAd && nativeAd != null && refersTo != null &&
                    manager.canShowPersistentVideo && !enabled && !gate.hasFloater() -> {
                manager.needsPlacement = false
                Observable.create(NativeAdEmitter(this, nativeAd, adItem, refersTo, adHolder))
            }
            else -> Observable.just(adHolder)
        }
    }
}
