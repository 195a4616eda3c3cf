/*
 * Builds a persistent video ad view for one ad holder and emits the holder once that view has been
 * laid out, completing the stream right after.
 */
package flipboard.service

import android.support.v4.view.ViewCompat
import flipboard.gui.PersistentVideoAdView
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AdViewEmitter(private val service: AdHolderTransformer,
                            private val holder: AdManager2.AdHolder) : ObservableOnSubscribe<AdManager2.AdHolder> {
    override fun subscribe(emitter: ObservableEmitter<AdManager2.AdHolder>) {
        val view = PersistentVideoAdView(service.context)
        view.bindAd(service.manager, service.section, holder.ad, true)

        holder.container = view

        // If the view is already laid out with no layout pending, emit now. Otherwise
        // AdViewLayoutListener receives the emitter and is left to finish the stream.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            emitter.onNext(holder)
            emitter.onComplete()
        } else {
            view.addOnLayoutChangeListener(AdViewLayoutListener(this, emitter))
        }

        // The view is added to the gate on both paths.
        service.gate.add(view)
    }

}
