/*
 * Once the MRAID ad view has loaded, this sets up impression tracking on its web view when the ad
 * is pre-embedded, and then fires the owner's load callback.
 */
package flipboard.gui

import app.media.tracking.SearchEvents
import flipboard.service.FlipboardManager

internal class AdLoadedAction
constructor(private val owner: HomescreenMraidAdView) : Function0<Unit> {
    override fun invoke() {
        owner.contentItem.flintAd?.let {
            // Only pre-embedded ads get an impression callback, and `post` defers its creation, so
            // the `onMraidViewLoaded` call below does not wait for it.
            if (it.opensdk_preembedded) {
                FlipboardManager.instance.post {
                    owner.impressionCallback = SearchEvents.create(owner.mraidView.getWebView())
                }
            }
        }
        // This runs for every ad, including when `flintAd` is null.
        owner.onMraidViewLoaded?.invoke()
    }
}
