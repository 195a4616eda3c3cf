/*
 * Opens a SourcesBoard wired with three callbacks: topics loaded, topic matching against the
 * sections list, and search results. It then pushes the board's view.
 */
package flipboard.gui.section

import app.sources.SourcesBoard
import flipboard.model.TocSection

internal class SectionLoadAction(val owner: SubsectionsBuilder, val tocSection: TocSection, val sections: List<*>) : Function0<Unit> {

    override fun invoke() {
        FastSectionSwitcher.pushViewFor(owner.owner, SourcesBoard(FastSectionSwitcher.activity(owner.owner), TopicsLoadedHandler(this), TopicMatchPredicate(this), SearchResultHandler(this)).view, true)
    }
}
