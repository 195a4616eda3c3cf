package flipboard.gui.board

import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Keeps the boards of the response for the action that runs when the request ends.
 */
internal class BoardsCollector(private val boards: Ref.ObjectRef<List<TocSection>>) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        boards.element = response.results
    }
}
