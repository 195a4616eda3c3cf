/*
 * Receives a loaded ad and inserts the sponsored collection's page groups, then the ad group, into
 * the paginator's pages. It places them right after the page that holds the first ungrouped item.
 * When that page can't be placed, the ad is kept in sponsoredAds instead. Everything runs while
 * holding the paginator's lock.
 */
package flipboard.gui.section

import flipboard.gui.FLToast
import flipboard.service.AdManager2
import flipboard.service.Section
import io.reactivex.functions.Consumer
import kotlin.math.min

/**
 * Places a sponsored collection and its companion ad into the pages of the paginator.
 *
 * @param owner paginator whose pages receive the sponsored collection
 * @param newItem event carrying the sponsored collection item
 */
internal class SponsoredCollectionPlacer(
    private val owner: SectionPaginator,
    private val newItem: Section.SectionItemEvent.NewItem
) : Consumer<AdManager2.AdHolder> {
    override fun accept(holder: AdManager2.AdHolder) {
        synchronized(owner) {
            // This item, which may be null, anchors the placement; page stays -1 if no page
            // contains it.
            val lastItemInPage = owner.ungroupedItems.firstOrNull()
            val section = owner.section
            val adGroup = FileCacheHelper.createAdGroup(section, holder)
            val groups = FileCacheHelper.createGroupsForGroupItem(owner.section, newItem.item(), listOf(), owner.viewWidth, owner.viewHeight)
            val pages = owner.pages
            var page = pages.indexOfFirst { group -> lastItemInPage in group.items }

            // The anchor is dropped if paging hasn't started, the anchor's page lies before the
            // current page, or there is no anchor.
            if (owner.pageIndex < 0 || page < owner.pageIndex || lastItemInPage == null) {
                page = -1
            }
            val pageNumber = if (page <= 0) {
                owner.sponsoredAds += SectionPaginator.SponsoredCompanionAd(lastItemInPage, groups, adGroup)
                page
            } else {
                // This is the position right after the anchor page: anchor page 3 gives 4.
                min(page, pages.lastIndex) + 1
            }

            if (pageNumber >= 0) {
                val newPages = pages.toMutableList()
                // Groups take consecutive positions and the ad follows them. For example,
                // pageNumber 4 with two groups puts the groups at 4 and 5 and the ad at 6, and
                // ad.page records 6.
                var positionInPage = pageNumber
                groups.forEach { companionAdGroup ->
                    newPages.add(positionInPage++, companionAdGroup)
                }
                newPages.add(positionInPage, adGroup)
                val ad = holder.ad
                ad.page = positionInPage
                owner.adManager.setPlacedAd(holder)
                // The new list is assigned only after every insertion is done.
                owner.pages = newPages
                if (owner.isCompanionToastEnabled) {
                    owner.activityProvider.invoke()?.let {
                        FLToast.showInfo(
                            it,
                            "Placing the sponsored collection with companion ad. Collection title  ${newItem.item().title}"
                        )
                    }
                }
            }
        }
    }
}
