package flipboard.createMagazine

import app.sources.SourcesBoard

/**
 * Opens the source search on top of the sources board.
 */
internal class SourcesSearchCallback(
    private val activity: CreateCustomMagazineActivity
) : (SourcesBoard) -> Unit {
    override fun invoke(sourcesBoard: SourcesBoard) {
        activity.showSourcesSearch(sourcesBoard)
    }
}
