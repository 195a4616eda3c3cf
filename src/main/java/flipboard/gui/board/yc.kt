package flipboard.gui.board

import flipboard.io.UserDataCache
import io.reactivex.functions.Consumer

internal class UserDataCacheEventHandler(private val profileView: ProfilePageView) : Consumer<UserDataCache.UserDataCacheEvent> {
    override fun accept(dataCacheEvent: UserDataCache.UserDataCacheEvent) {
        // Both magazine and board additions reload magazines with the new remoteId. Other cache
        // events are ignored.
        when (dataCacheEvent) {
            is UserDataCache.UserDataCacheEvent.MagazineAddedEvent -> profileView.reloadMagazines(dataCacheEvent.remoteId)
            is UserDataCache.UserDataCacheEvent.BoardAddedEvent -> profileView.reloadMagazines(dataCacheEvent.remoteId)
            else -> {
            }
        }
    }
}
