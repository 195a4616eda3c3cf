/*
 * Turns a failed add-favorites response into a stream error. Before throwing, it caches any
 * favorites list and version that the server sent back.
 */
package flipboard.io

import flipboard.model.flapresponse.AddFavoritesResponse
import flipboard.service.MaxFavoritesReachedException
import io.reactivex.functions.Consumer

object AddFavoritesErrorConsumer: Consumer<AddFavoritesResponse> {
    override fun accept(it: AddFavoritesResponse) {
        if (!it.success) {
            it.favorites?.let {
                UserDataCache.getCache().write(UserDataCache.getFavoritesKey(), FavoritesWithVersion(it.results, it.version))
                FavoriteSections.setVersion(it.version)
            }
            // Because it is thrown from accept, this error reaches the subscriber's onError, and
            // maxReached selects the dedicated exception type.
            throw if (it.maxReached) {
                MaxFavoritesReachedException()
            } else {
                IllegalStateException()
            }
        }
    }

}
