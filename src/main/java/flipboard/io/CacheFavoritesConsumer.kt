/*
 * Caches a favorites response's results and version when they are present. In every case, it then
 * sets the shared flag reached through the owning load function.
 */
package flipboard.io

import flipboard.model.flapresponse.FavoritesResponse
import io.reactivex.functions.Consumer

class CacheFavoritesConsumer(private val owner: FavoritesLoadFunction): Consumer<FavoritesResponse> {
    override fun accept(it: FavoritesResponse) {
        if (it.results != null) {
            UserDataCache.getCache().write(UserDataCache.getFavoritesKey(), FavoritesWithVersion(it.results, it.version))
            FavoriteSections.setVersion(it.version)
        }
        owner.owner.element = true
    }

}
