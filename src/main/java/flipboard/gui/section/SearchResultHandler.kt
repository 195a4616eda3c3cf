/*
 * Ignores the board it is given. It opens a SearchView whose selection goes to
 * SectionLoadedHandler, then pushes that view's content.
 */
package flipboard.gui.section

import app.sources.SourcesBoard
import flipboard.gui.search.SearchView

internal class SearchResultHandler(val owner: SectionLoadAction) : Function1<SourcesBoard, Unit> {
    override fun invoke(it: SourcesBoard) {
        val searchView = SearchView(FastSectionSwitcher.activity(owner.owner.owner), null, true, SectionLoadedHandler(this))
        owner.owner.owner.pushView(searchView.contentView)
    }
}
