/*
 * Converts a boards response into a Section by passing its results to f.a.n.e, for use as an
 * RxJava map function.
 */
package flipboard.gui

import flipboard.model.BoardsResponse
import flipboard.service.Section
import io.reactivex.functions.Function

internal object BoardsToSectionMapper : Function<BoardsResponse, Section> {
    override fun apply(it: BoardsResponse): Section {
        return Section(f.a.n.e(it.results))
    }
}
