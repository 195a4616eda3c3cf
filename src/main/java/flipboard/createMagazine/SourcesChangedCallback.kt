package flipboard.createMagazine

import app.sources.SourceItem

/**
 * Switch the create button's state between enabled and disabled based on whether or not sources are selected.
 */
internal class SourcesChangedCallback(
        private val activity: CreateCustomMagazineActivity
) : Function1<List<SourceItem>, Unit> {
    override fun invoke(it: List<SourceItem>) = onSourcesChanged(it)

    fun onSourcesChanged(sources: List<SourceItem>) {
        // An empty selection disables the button; the ids are kept in list order for
        // createBagBoard.
        activity.updateCreateButton(!sources.isEmpty())
        activity.sourceIds = sources.map { it.remoteId }
    }
}
