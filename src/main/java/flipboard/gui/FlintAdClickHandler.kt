/*
 * Handles an ad link by calling invokeTrackClick, then passing the URL and the item's flintAd to
 * AdManager2.handleClick.
 */
package flipboard.gui

import flipboard.service.AdManager2
import flipboard.util.getActivity

internal class FlintAdClickHandler(private val host: HomescreenMraidAdView) : (String) -> Unit {
    override fun invoke(url: String) {
        host.invokeTrackClick()
        AdManager2.handleClick(host.getActivity(), null, host.contentItem.flintAd, url)
    }

}
