package flipboard.service

import flipboard.activities.FlipboardActivity
import flipboard.model.Ad
import flipboard.util.IntentFactory

/**
 * The shopping link could not be opened in its app: the ad's URL opens as any ad link does.
 */
internal class ButtonUrlOpenCallback(private val activity: FlipboardActivity,
                                     private val url: String,
                                     private val ad: Ad,
                                     private val adOrigin: Section?) : () -> Unit {
    override fun invoke() {
        IntentFactory.openAdUrl(activity, url, ad, adOrigin)
    }
}
