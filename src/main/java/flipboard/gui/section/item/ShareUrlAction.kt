/*
 * Reports a click on the MRAID ad, then passes the URL, the section (which may be null) and the ad
 * to AdManager2.handleClick.
 */
package flipboard.gui.section.item

import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.activity

internal class ShareUrlAction(private val owner: MraidAdItemView, private val section: Section?) : Function1<String, Unit> {
    override fun invoke(url: String) {
        owner.reportClick()
        AdManager2.handleClick(owner.activity, section, owner.item.flintAd, url)
    }
}
