package flipboard.util

import flipboard.model.FeedItem
import flipboard.service.FeedItemMapper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Looks up stories similar to a query, for showing next to an item of the section.
 */
object SimilarArticleFetcher {
    /**
     * Emits the stories found, as one list, leaving out the section's own items. The size in dp
     * is the space the stories are shown in; only that many fit.
     */
    @JvmStatic
    fun fetch(section: Section, query: String, widthDp: Int, heightDp: Int): Observable<List<FeedItem>> {
        // A story row is about 100dp high, so at least one and at most as many as fit are kept.
        val maxStories = Math.max(1, heightDp / 100)
        return FlipboardManager.instance.flapClient.network.sectionSearchByType(query, "story")
                .subscribeOn(Schedulers.io())
                .flatMap(FeedItemMapper)
                .filter { section.findItemByRemoteId(it.id) == null }
                .take(maxStories.toLong())
                .toList()
                .toObservable()
    }
}
