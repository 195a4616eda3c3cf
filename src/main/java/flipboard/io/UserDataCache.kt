package flipboard.io

import flipboard.toolbox.persist.MemoryBackedPersister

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
}
