package flipboard.gui.board

import flipboard.gui.HomescreenMraidAdView
import flipboard.gui.section.item.MraidAdItemView
import flipboard.service.AdManager2.AdHolder

/**
 * Tears down an ad by view type; MraidAdItemView is only paused, not released. (PublisherAdItemView,
 * not part of this build, is not handled here.)
 */
fun AdHolder.destroyAd() {
    val view = this.view
    when (view) {
        is HomescreenMraidAdView -> view.release()
        is MraidAdItemView -> view.pauseMraidView()
        else -> ad.item.dfpUnifiedNativeAd?.destroy()
    }
}
