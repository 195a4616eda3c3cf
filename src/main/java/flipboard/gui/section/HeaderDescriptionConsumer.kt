package flipboard.gui.section

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

/**
 * Shows the board's description in the switcher header and lists its subsections.
 */
internal class HeaderDescriptionConsumer(
    private val switcher: FastSectionSwitcher,
    private val subsectionsBuilder: SubsectionsBuilder
) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        response.results.firstOrNull()?.let { switcher.header.setDescription(it.description) }
        subsectionsBuilder.buildItems(response)
    }
}
