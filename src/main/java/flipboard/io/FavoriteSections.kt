package flipboard.io

import app.experiments.groups.ClientTestGroupExperiment
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.RecommendedBoards
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * The user's favorite sections (the ones on the home carousel): fetched from the server, kept on
 * disk with the server's version (see UserDataCache), and changed through the server. Changes are
 * announced on [userDataEvents].
 */
object FavoriteSections {

    /** What changed in the user's data. */
    abstract class UserDataCacheEvent {
        /** The favorites were (re)loaded. */
        class FavoriteEvent(val sectionList: List<Section>) : UserDataCacheEvent()

        /** A board was created or added. */
        class BoardAddedEvent(val remoteId: String) : UserDataCacheEvent()

        /** A magazine was created or added. */
        class MagazineAddedEvent(val remoteId: String) : UserDataCacheEvent()
    }

    /** The outcome of a reorder: the favorites in the server's order when it succeeded. */
    class RearrangeResult(val success: Boolean, val sections: List<Section>)

    val instance: FavoriteSections
        @JvmName("instanceProperty") get() = this

    @JvmStatic
    fun getInstance(): FavoriteSections = this

    val userDataEvents: UserDataEventBus<UserDataCacheEvent> = UserDataEventBus()
        @JvmName("userDataEventsProperty") get

    @JvmStatic
    fun getUserDataEvents(): UserDataEventBus<UserDataCacheEvent> = userDataEvents

    /** The favorites as last loaded. */
    @Volatile
    var favoriteSections: List<Section> = emptyList()

    private const val VERSION_KEY = "favorites_version"

    /** The server's version of the cached favorites. */
    fun getCachedFavoriteCount(): Int = FlipboardManager.instance.sharedPreferences.getInt(VERSION_KEY, 0)

    fun setVersion(version: Int) {
        FlipboardManager.instance.sharedPreferences.edit().putInt(VERSION_KEY, version).apply()
    }

    fun size(): Int = favoriteSections.size

    fun containsSection(section: Section): Boolean = favoriteSections.any { it.remoteId == section.remoteId }

    /**
     * The favorites: the cached ones when they are current, otherwise the server's (which are then
     * cached and announced).
     */
    fun fetchFavorites(): Observable<List<Section>> {
        val fetched = Ref.BooleanRef()
        return Observable.fromCallable(ReadPersistedFavorites)
                .flatMap(FavoritesLoadFunction(fetched))
                .map(FeedSectionsToSectionsMapper)
                .doOnNext(FavoritesSectionsConsumer(fetched))
    }

    /** Forgets the favorites kept on this device, in memory and on disk: another user signs in. */
    fun forget() {
        UserDataCache.getCache().remove(UserDataCache.getFavoritesKey())
        favoriteSections = emptyList()
    }

    /** Forgets the favorites in memory and loads them again. */
    fun fetchAfterInvalidate(): Observable<List<Section>> {
        favoriteSections = emptyList()
        return fetchFavorites()
    }

    /** The user's favorites together with the boards recommended to the user. */
    fun loadRecommendedBoards(): Observable<Pair<List<Section>, RecommendedBoards>> =
            Observable.zip(fetchFavorites().subscribeOn(Schedulers.io()),
                    FlipboardManager.instance.flapClient.network.getRecommendedBoards(ClientTestGroupExperiment.getClientTestGroupNumber())
                            .subscribeOn(Schedulers.io()),
                    BiFunction<List<Section>, RecommendedBoards, Pair<List<Section>, RecommendedBoards>> { sections, boards -> Pair(sections, boards) })

    /** Loads the favorites in the background. */
    fun syncFavorites() {
        fetchFavorites().subscribeOn(Schedulers.io()).subscribe({}, { e -> e.printStackTrace() })
    }

    /**
     * Adds the sections to the favorites on the server; emits the favorites after. The server's
     * new list is cached and announced; a full list fails with MaxFavoritesReachedException.
     */
    fun addFavorites(sections: List<Section>, navFrom: String?): Observable<List<Section>> =
            FlipboardManager.instance.flapClient.service.addFavorites(sections.map { it.remoteId }, getCachedFavoriteCount())
                    .doOnNext(AddFavoritesErrorConsumer)
                    .doOnNext { response -> response.favorites?.let { CacheFavoritesAndNotifyConsumer.accept(it) } }
                    .flatMap(AddFavoritesSectionsMapper)

    /** A change the server took makes the cached favorites stale, so the next fetch asks the server. */
    private fun dropCacheAfter(result: FlapObjectResult<Any>) {
        if (result.success) {
            UserDataCache.getCache().remove(UserDataCache.getFavoritesKey())
        }
    }

    fun addFavorite2(section: Section, navFrom: String?): Observable<List<Section>> = addFavorites(listOf(section), navFrom)

    /** Removes the sections from the favorites on the server; emits the favorites after. */
    fun removeFavorites(sections: List<Section>, navFrom: String?): Observable<List<Section>> =
            FlipboardManager.instance.flapClient.service.removeFavorites(sections.map { it.remoteId }, getCachedFavoriteCount())
                    .doOnNext { dropCacheAfter(it) }
                    .flatMap(FlapResultSectionsMapper)

    /** Moves the favorite at [from] to [to] on the server. */
    fun rearrange(from: Int, to: Int): Observable<RearrangeResult> =
            FlipboardManager.instance.flapClient.service.rearrangeFavorites(from, to, getCachedFavoriteCount())
                    .doOnNext { dropCacheAfter(it) }
                    .flatMap(FlapResultSectionsUpdateMapper)
                    .map { RearrangeResult(true, it) }
                    .onErrorReturn { RearrangeResult(false, favoriteSections) }

    /**
     * Takes a section the carousel added by itself (a dynamic feed) out of the favorites for
     * good: the server drops it from the favorites it keeps.
     */
    fun optOutCarouselFavorite2(section: Section) {
        removeFavorites(listOf(section), "carousel_opt_out").subscribeOn(Schedulers.io()).subscribe({}, { e -> e.printStackTrace() })
    }
}
