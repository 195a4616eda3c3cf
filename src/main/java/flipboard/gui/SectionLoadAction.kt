/*
 * Refreshes favourite sections when invoked. It fetches favourites on the IO scheduler and falls
 * back to the user's current favourites on error. It then filters them and passes the remaining
 * sections as one list to SectionUpdateConsumer.
 */
package flipboard.gui

import flipboard.toolbox.rx.ObserverAdapter as DefaultObserver
import app.ui.subscribeOnIo
import flipboard.io.FavoriteSections
import flipboard.service.FlipboardManager
import flipboard.service.Section

internal class SectionLoadAction(private val presenter: ForegroundMessageHandler) : Function0<Unit> {
    override fun invoke() {
        // Null when the adapter has no items; OtherSectionFilter receives it as is.
        val currentSection: Section? =
            if (presenter.owner.adapter.items != null)
                presenter.owner.adapter.getSection(presenter.owner.viewPager.currentItem)
            else null
        // The stale favourites but the one shown are refreshed, as a refresh nobody asked for.
        FavoriteSections.fetchFavorites().subscribeOnIo()
            .onErrorReturnItem(FlipboardManager.instance.user.favorites)
            .flatMapIterable { it }
            .filter(StaleSectionFilter)
            .filter(OtherSectionFilter(currentSection))
            .toList()
            .doOnSuccess(SectionUpdateConsumer)
            .subscribe(DefaultObserver())
    }
}
