/*
 * Saves parent.parent.owner as a favorite of the current user on each boards response; the
 * response itself is ignored.
 */
package flipboard.gui.board

import flipboard.model.BoardsResponse
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

internal class FavoritesSaveConsumer(private val parent: BoardInfoLoader) : Consumer<BoardsResponse> {

    override fun accept(response: BoardsResponse) {
        FlipboardManager.instance.user.saveFavorite(parent.parent.owner)
    }

}
