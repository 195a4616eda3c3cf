package flipboard.io

import flipboard.service.Section
import flipboard.toolbox.persist.MemoryBackedPersister
import io.reactivex.Observable

object UserDataCache {
    private var cacheName = "user-data-cache"
    private var favoritesKey = "favorites"
    private var versionKey = "version"
    /**
     * Built on the first getCache call, so FlipboardManager.instance must be initialised by then.
     */
    private val userPersister: MemoryBackedPersister by lazy { UserDataCacheProvider() }

    fun getFavoritesKey(): String {
        return favoritesKey
    }

    fun getCacheName(): String {
        return cacheName
    }

    fun getCache(): MemoryBackedPersister {
        return userPersister
    }

    fun getVersionKey(): String {
        return versionKey
    }

    /** The user data events (see FavoriteSections). */
    val eventBus: UserDataEventBus<FavoriteSections.UserDataCacheEvent> get() = FavoriteSections.userDataEvents

    /** The user's sections kept on this device: the favorites. */
    val localMagazines: List<Section> get() = FavoriteSections.favoriteSections

    /** Removes the sections from the ones kept on this device (and from the server's favorites). */
    fun deleteSections(sections: List<Section>, navFrom: String?): Observable<List<Section>> =
            FavoriteSections.removeFavorites(sections, navFrom)
}
