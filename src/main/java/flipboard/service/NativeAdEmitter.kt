/*
 * Builds a floating view for a DFP unified native ad. Once that view is laid out, it emits the ad
 * holder with the floater as its container. Clicks go to the native ad, and the start of a session
 * is reported to the owner's manager. The floater goes to the owner's gate, which destroys the
 * native ad on hide.
 */
package flipboard.service

import android.os.Bundle
import android.support.v4.view.ViewCompat
import com.google.android.gms.ads.formats.UnifiedNativeAd
import flipboard.gui.section.item.ConstructedNativeAdView
import flipboard.model.FeedItem
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class NativeAdEmitter internal constructor(private val owner: AdHolderTransformer, private val nativeAd: UnifiedNativeAd,
                                                    private val adItem: FeedItem, private val refersTo: FeedItem,
                                                    private val adHolder: AdManager2.AdHolder)
    : ObservableOnSubscribe<AdManager2.AdHolder> {

    override fun subscribe(emitter: ObservableEmitter<AdManager2.AdHolder>) {
        // Show a floater containing this ad
        val adView = ConstructedNativeAdView.create(owner.context)
        adView.buildNativeAdView().setNativeAd(nativeAd)
        adView.setItem(adItem)
        adView.setOnClickListener({ nativeAd.performClick(Bundle()) })
        adView.onSessionBegun = {
            owner.manager.onClickPersistentVideo(adItem, owner.section)
        }
        val floater = adView.createHolder()
        adHolder.container = floater
        val view = floater.view
        // Emits at once if layout has already happened; otherwise it waits for a layout pass. The
        // listener stays attached, but a completed Rx emitter drops later onNext calls.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            emitter.onNext(adHolder)
            emitter.onComplete()
        } else {
            view.addOnLayoutChangeListener({ _, _, _, _, _, _, _, _, _ ->
                emitter.onNext(adHolder)
                emitter.onComplete()
            })
        }

        // Add the floater to the gate
        owner.gate.run {
            showFloater(floater)
            onHideCallback = {
                nativeAd.destroy()
            }
        }
    }
}
