/*
 * Emits a favorite event carrying the received sections on the shared user data event bus.
 */
package flipboard.io

import flipboard.service.Section
import io.reactivex.functions.Consumer

object PostFavoriteEventConsumer: Consumer<List<Section>> {
    override fun accept(it: List<Section>) {
        FavoriteSections.userDataEvents.emit(FavoriteSections.UserDataCacheEvent.FavoriteEvent(it))
    }

}
