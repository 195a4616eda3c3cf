/*
 * Rx mapping step that turns a boards response into a Section built from its results.
 */
package flipboard.gui

import flipboard.model.BoardsResponse
import flipboard.service.Section
import io.reactivex.functions.Function

internal object BoardsResponseToSection : Function<BoardsResponse, Section> {
    override fun apply(response: BoardsResponse): Section {
        return Section(response.results.toList())
    }
}
