/*
 * Builds items from a boards response. It uses the object four owners up the chain:
 * SectionLoadedHandler, then SearchResultHandler, then SectionLoadAction, then SubsectionsBuilder,
 * then its owner.
 */
package flipboard.gui.section

import flipboard.model.BoardsResponse

internal class ItemResponseHandler(private val owner: SectionLoadedHandler) : Function1<BoardsResponse, Unit> {
    override fun invoke(response: BoardsResponse) {
        owner.owner.owner.owner.buildItems(response)
    }
}
