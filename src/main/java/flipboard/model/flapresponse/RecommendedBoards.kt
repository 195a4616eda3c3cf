/*
 * Three optional TopicInfo lists, usable as a SearchPlaceholderItem; isValid is true when
 * isNotEmpty accepts at least one of them.
 */
package flipboard.model.flapresponse

import app.json.SearchPlaceholderItem
import app.ui.isNotEmpty
import flipboard.model.TopicInfo

class RecommendedBoards(
    val recommendedResults: List<TopicInfo>?,
    val editorialResults: List<TopicInfo>?,
    val boards: List<TopicInfo>?
) : SearchPlaceholderItem() {
    fun isValid() = isNotEmpty(recommendedResults) || isNotEmpty(editorialResults) || isNotEmpty(boards)
}
