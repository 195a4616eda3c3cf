package flipboard.gui.section

import flipboard.model.BoardsResponse
import io.reactivex.functions.Function

/**
 * The new TOC version of the board a request changed: the first result's version, or -1 when the
 * response has no results.
 */
internal object BoardsResponseMapper : Function<BoardsResponse, Int> {
    override fun apply(response: BoardsResponse): Int = response.results.firstOrNull()?.version ?: -1
}
