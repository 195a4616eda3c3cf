package flipboard.util

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section

/**
 * Opens an ad's click url from a tapped view, counting the click for the item's ad.
 */
object ClickUtil {
    @JvmStatic
    fun openAdUrl(view: View, section: Section?, feedItem: FeedItem?, url: String?) {
        AdManager2.handleClick(view.activity, section, feedItem?.flintAd, url)
    }
}
