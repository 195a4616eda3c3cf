/*
 * Builds items from a boards response. It uses the object three owners up the chain:
 * TopicsLoadedHandler, then SectionLoadAction, then SubsectionsBuilder, then its owner.
 */
package flipboard.gui.section

import flipboard.model.BoardsResponse

internal class BoardsResponseHandler(private val owner: TopicsLoadedHandler) : Function1<BoardsResponse, Unit> {
    override fun invoke(response: BoardsResponse) {
        owner.owner.owner.buildItems(response)
    }
}
