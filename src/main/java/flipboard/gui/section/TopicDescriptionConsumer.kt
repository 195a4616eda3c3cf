package flipboard.gui.section

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

/**
 * Shows the board's description in the switcher header.
 */
internal class TopicDescriptionConsumer(private val switcher: FastSectionSwitcher) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        switcher.header.setDescription(response.results.firstOrNull()?.description)
    }
}
