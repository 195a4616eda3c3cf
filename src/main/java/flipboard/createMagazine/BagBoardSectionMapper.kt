package flipboard.createMagazine

import flipboard.model.BoardsResponse
import io.reactivex.functions.Function

/**
 * Replaces the result of adding the new board to the favourites with the board response itself.
 */
internal class BagBoardSectionMapper(private val response: BoardsResponse) : Function<Any, BoardsResponse> {
    override fun apply(ignored: Any): BoardsResponse = response
}
