/*
 * Reads the cached favorites and their version from the user data cache. It returns an empty
 * Optional when anything fails.
 */
package flipboard.io

import flipboard.model.FeedSection
import flipboard.toolbox.rx.Optional
import java.util.concurrent.Callable

object ReadPersistedFavorites: Callable<Optional<FavoritesWithVersion?>> {
    override fun call(): Optional<FavoritesWithVersion?> {
        val type = object: TypeReference<FavoritesWithVersion>() {}.resolve()
        return try {
            val persistedFavorites = UserDataCache.getCache().read<FavoritesWithVersion>(UserDataCache.getFavoritesKey(), type)
            // An element that is not a FeedSection throws here and lands in the catch below, so a
            // partly bad list yields no favorites at all.
            persistedFavorites?.value?.forEach {
                if (it !is FeedSection) {
                    throw TypeCastException("null cannot be cast to non-null type flipboard.model.FeedSection")
                }
            }
            Optional(persistedFavorites)
        }
        catch (e: Exception) {
            e.printStackTrace()
            Optional<FavoritesWithVersion?>(null)
        }
    }

}
