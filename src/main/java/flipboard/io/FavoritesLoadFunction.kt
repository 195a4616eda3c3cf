/*
 * Serves persisted favorites when they are new enough; otherwise it requests them from the server
 * and caches the reply. The error fallback and the final map both receive the persisted copy.
 * Passing this function to CacheFavoritesConsumer lets that consumer set the owner flag.
 */
package flipboard.io

import flipboard.model.FeedSection
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.Optional
import flipboard.util.TimeFormatter
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class FavoritesLoadFunction(val owner: Ref.BooleanRef): Function<Optional<FavoritesWithVersion?>, Observable<List<FeedSection>>> {
    override fun apply(optionalPersistedFavorites: Optional<FavoritesWithVersion?>): Observable<List<FeedSection>> {
        val persistedFavorites = optionalPersistedFavorites.value
        // Example: a persisted version of 5 with a cached count of 3 returns at once, while
        // version 2 triggers a request.
        if (persistedFavorites?.value != null && persistedFavorites.version >= FavoriteSections.getCachedFavoriteCount()) {
            return Observable.just(persistedFavorites.value)
        }
        return FlipboardManager.instance.flapClient.service.getFavorites(FavoriteSections.getCachedFavoriteCount(),
                TimeFormatter.localTimeSeconds())
                .doOnNext(CacheFavoritesConsumer(this))
                .onErrorReturn(FavoritesFallback(persistedFavorites))
                .map(FavoritesFallbackMapper(persistedFavorites))
    }
}
