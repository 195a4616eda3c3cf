/*
 * Rx mapping function that returns the response's editorialResults list as it is, without
 * filtering or reordering.
 */
package flipboard.activities

import flipboard.model.TopicInfo
import flipboard.model.flapresponse.RecommendedBoards
import io.reactivex.functions.Function

/**
 * Map from RecommendedBoards to receive editorial topics
 */
internal object EditorialTopicsMapper : Function<RecommendedBoards, List<TopicInfo>> {
    override fun apply(it: RecommendedBoards): List<TopicInfo> {
        return it.editorialResults
    }
}
