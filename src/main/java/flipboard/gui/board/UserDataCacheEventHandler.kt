/*
 * Reloads the profile's magazines when the user data cache reports an added magazine or board,
 * passing that item's remoteId; all other cache events are ignored.
 */
package flipboard.gui.board

import flipboard.io.FavoriteSections
import io.reactivex.functions.Consumer

internal class UserDataCacheEventHandler(private val profileView: ProfilePageView) : Consumer<FavoriteSections.UserDataCacheEvent> {
    override fun accept(dataCacheEvent: FavoriteSections.UserDataCacheEvent) {
        when (dataCacheEvent) {
            is FavoriteSections.UserDataCacheEvent.MagazineAddedEvent -> profileView.reloadMagazines(dataCacheEvent.remoteId)
            is FavoriteSections.UserDataCacheEvent.BoardAddedEvent -> profileView.reloadMagazines(dataCacheEvent.remoteId)
            else -> {
            }
        }
    }
}
