/*
 * Handles a tap on a link in an overlay item. If the item carries a flint ad, AdManager2 opens and
 * logs the click. Otherwise FlipboardUrlHandler gets the URL, and a generic view intent is the
 * fallback.
 */
package flipboard.gui.section.item

import android.content.Intent
import android.net.Uri
import android.view.View
import flipboard.service.AdManager2
import flipboard.service.FlipboardUrlHandler
import flipboard.util.getActivity

class LinkClickListener(private val owner: OverlayItemView,
                        private val url: String) : View.OnClickListener {

    override fun onClick(view: View) {
        val flintAd = owner.item.flintAd
        if (flintAd != null) {
            AdManager2.handleClick(owner.getActivity(), owner.section, flintAd, url)
            // The final false is passed on every ad click from this listener.
            AdManager2.logClick(owner.item.clickValue, owner.item.clickTrackingUrls, flintAd, false)
        } else if (!FlipboardUrlHandler.handleUrl(owner.context, Uri.parse(url), "advertisement", null)) {
            // Reached only when FlipboardUrlHandler returns false for the parsed URL, so the
            // system picks an app to view it.
            owner.context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
        }
    }
}
