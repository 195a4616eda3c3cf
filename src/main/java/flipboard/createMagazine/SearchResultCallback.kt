package flipboard.createMagazine

import app.sources.SourcesBoard
import flipboard.service.Section

/**
 * A section picked in the source search is added (selected) to the sources board, and the search
 * is closed to go back to the board.
 */
internal class SearchResultCallback(
    private val activity: CreateCustomMagazineActivity,
    private val sourcesBoard: SourcesBoard
) : (Section) -> Unit {
    override fun invoke(section: Section) {
        sourcesBoard.addSection(section)
        activity.resetContent()
    }
}
