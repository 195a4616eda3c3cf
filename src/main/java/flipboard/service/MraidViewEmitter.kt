/*
 * When subscribed, builds the MRAID ad view for an ad holder, gives its load callback the emitter,
 * then loads the ad's item into the view.
 */
package flipboard.service

import flipboard.gui.HomescreenMraidAdView
import flipboard.model.Ad
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class MraidViewEmitter(
        private val owner: MraidAdLoader,
        internal val adHolder: AdManager2.AdHolder,
        private val ad: Ad
) : ObservableOnSubscribe<AdManager2.AdHolder> {
    override fun subscribe(emitter: ObservableEmitter<AdManager2.AdHolder>) {
        adHolder.view = HomescreenMraidAdView(owner.context).apply {
            // The callback is set before setAd so it is in place when loading starts.
            onMraidViewLoaded = MraidLoadedCallback(this@MraidViewEmitter, emitter)
            setAd(ad.item)
        }
    }
}
