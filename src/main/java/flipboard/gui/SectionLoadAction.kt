package flipboard.gui

import app.util.events.DefaultConsumer
import flipboard.toolbox.rx.ObserverAdapter as DefaultObserver
import app.ui.subscribeOnIo
import e.b.p
import flipboard.io.FavoriteSections
import flipboard.service.FlipboardManager
import flipboard.service.Section

private class SectionLoadAction(private val presenter: ForegroundMessageHandler) : Function0<Unit> {
    override fun invoke() {
        // The current section is read when invoked, before the fetch is scheduled on IO. It is
        // null while the adapter has no items.
        val currentSection: Section? =
            if (presenter.owner.adapter.items != null)
                presenter.owner.adapter.getSection(presenter.owner.viewPager.currentItem)
            else null
        FavoriteSections.fetchFavorites().subscribeOnIo()
            .c(DefaultConsumer())
            .c(p.b(FlipboardManager.instance.user.favorites))
            .a(FavoritesFilter)
            .a(SectionFilter(currentSection))
            .n()
            .c(SectionUpdateConsumer)
            .a(DefaultObserver())
    }
}
