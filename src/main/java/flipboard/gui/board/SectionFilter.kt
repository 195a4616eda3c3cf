/*
 * Stores into the shared Ref only the results with both a non-empty boardId and a non-empty
 * remoteid, replacing any earlier value.
 */
package flipboard.gui.board

import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class SectionFilter<T>(private val resultHolder: Ref.ObjectRef<List<TocSection>>) : Consumer<BoardsResponse> {
        override fun accept(boardsResponse: BoardsResponse) {
            resultHolder.element = boardsResponse.results.filter { !it.boardId.isNullOrEmpty() && it.remoteid.isNotEmpty()}
        }
}
