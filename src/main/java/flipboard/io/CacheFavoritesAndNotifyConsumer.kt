/*
 * Stores a favorites response that carries results in the user data cache, together with its
 * version. It then reloads the sections after invalidation and posts a favorite event with them.
 */
package flipboard.io

import flipboard.model.flapresponse.FavoritesResponse
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter
import io.reactivex.functions.Consumer

object CacheFavoritesAndNotifyConsumer: Consumer<FavoritesResponse> {
    override fun accept(it: FavoritesResponse) {
        if (it.results != null) {
            UserDataCache.getCache().write(UserDataCache.getFavoritesKey(), FavoritesWithVersion(it.results, it.version))
            FavoriteSections.setVersion(it.version)
            FavoriteSections.fetchAfterInvalidate().doOnNext(PostFavoriteEventConsumer).subscribe(ObserverAdapter<List<Section>>())
        }
    }

}
