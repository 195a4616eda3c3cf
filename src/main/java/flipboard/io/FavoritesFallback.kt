package flipboard.io

import flipboard.model.flapresponse.FavoritesResponse
import io.reactivex.functions.Function

/**
 * The favorites could not be fetched: answers with the stored ones (none when nothing is stored).
 */
class FavoritesFallback(private val persisted: FavoritesWithVersion?) : Function<Throwable, FavoritesResponse> {
    override fun apply(throwable: Throwable): FavoritesResponse = FavoritesResponse().apply {
        results = persisted?.value
        version = persisted?.version ?: 0
    }
}
