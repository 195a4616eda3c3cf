package app.packageitem

import flipboard.service.AdManager2

/**
 * Places each ad the section's ad manager delivers into the feed, after the rows the user has
 * already seen. Web view ads scrolled away above the first visible row are dropped.
 */
internal class PackageSectionViewLoader(private val owner: PackageSectionView) : (AdManager2.AdHolder) -> Unit {
    override fun invoke(adHolder: AdManager2.AdHolder) {
        owner.adapter.placeAd(adHolder, owner.firstVisibleIndex, owner.lastVisibleIndex)
    }
}
