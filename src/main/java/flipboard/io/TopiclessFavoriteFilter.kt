package flipboard.io

import io.reactivex.functions.Predicate

internal object TopiclessFavoriteFilter : Predicate<FavoriteSections.UserDataCacheEvent> {
    override fun test(it: FavoriteSections.UserDataCacheEvent): Boolean {
        // if and only if we've gotten a favorite event for an item that needs a rootTopic
        if (it is FavoriteSections.UserDataCacheEvent.FavoriteEvent) {
            // Passes only favorite events where some board's meta lacks a root topic.
            return it.sectionList.any { it.isBoard && it.meta2.rootTopic == null }
        }
        return false
    }
}
