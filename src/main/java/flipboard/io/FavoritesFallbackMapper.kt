package flipboard.io

import flipboard.model.FeedSection
import flipboard.model.flapresponse.FavoritesResponse
import io.reactivex.functions.Function

/**
 * The sections of the answer; the stored ones when it has none.
 */
class FavoritesFallbackMapper(private val persisted: FavoritesWithVersion?) : Function<FavoritesResponse, List<FeedSection>> {
    override fun apply(response: FavoritesResponse): List<FeedSection> = response.results ?: persisted?.value ?: emptyList()
}
