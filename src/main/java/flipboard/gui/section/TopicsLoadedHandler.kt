/*
 * Uses the first loaded topic's remote id to reset the flipper and update the magazine section.
 */
package flipboard.gui.section

import app.sources.SourceItem

internal class TopicsLoadedHandler(val owner: SectionLoadAction) : Function1<List<SourceItem>, Unit> {

    override fun invoke(topics: List<SourceItem>) {
        FastSectionSwitcher.resetFlipper(owner.owner.owner)
        // Calling first() throws on an empty topic list, so callers must supply at least one
        // topic.
        FastSectionSwitcher.updateMagazineSection(FastSectionSwitcher.activity(owner.owner.owner), true, topics.first().remoteId, FastSectionSwitcher.section(owner.owner.owner), owner.tocSection.version, FastSectionSwitcher.navFrom(owner.owner.owner), BoardsResponseHandler(this))
    }
}
