/*
 * Turns a section search response into topic rows, given the user's favorite sections. It drops
 * results that are already favorites or that are not topic feeds. A "related" header is inserted
 * before the first remaining title that does not contain the query, and every row after it is
 * marked as related.
 */
package flipboard.gui.board

import flipboard.model.SearchResultItem
import flipboard.model.TopicInfo
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.service.Section
import io.reactivex.functions.Function

internal class TopicResultMapper(private val parent: TopicSearchMapper, private val response: SectionSearchResponse) : Function<List<@JvmSuppressWildcards Section>, java.util.ArrayList<@JvmSuppressWildcards TopicInfo>> {

    override fun apply(userFavoritesList: List<Section>): java.util.ArrayList<TopicInfo> {
        val res = java.util.ArrayList<TopicInfo>()

        // Favorites without a display title are skipped, so the list holds no nulls.
        val favoriteTitles = userFavoritesList.mapNotNull { it.displayTitle }
        // With no result items the list comes back empty and has no header.
        val searchResultItems = response.searchResultItems ?: return res

        var didAddAllowOthersToVoteToMagazineMessage = false

        searchResultItems
                .filterNot { it.title in favoriteTitles || it.feedType != SearchResultItem.FEED_TYPE_TOPIC }
                .forEach { item ->
                    if (!didAddAllowOthersToVoteToMagazineMessage && item.title?.contains(parent.query, ignoreCase = true) == false) {
                        res.add(BoardsRecyclerView.HeaderInfo(parent.parent.owner.relatedHeaderTitle, true))
                        didAddAllowOthersToVoteToMagazineMessage = true
                    }
                    val result = BoardsRecyclerView.SearchResultTopicInfo(didAddAllowOthersToVoteToMagazineMessage)
                    result.feedType = "topic"
                    // An item without a remoteid makes apply throw, and that fails the whole
                    // mapping.
                    result.remoteid = item.remoteid?.toString() ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
                    result.title = item.title
                    result.customizationType = item.customizationType
                    res.add(result)
                }
        return res
    }
}
