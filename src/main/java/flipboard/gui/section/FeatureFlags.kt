package flipboard.gui.section

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.FlipLogger
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Per-section state of the "more stories like this" feature, and the remote switches of the
 * feed's story features.
 *
 * While [enabled] (the section is shown), items the user opens are remembered, and the stories
 * related to each come after the page it was on; the similar articles loaded for them are kept by
 * item id until the feed is rebuilt ([clear]).
 */
class FeatureFlags {
    var enabled = false

    private val openedItemIds = LinkedHashSet<String>()
    private val similarArticles = HashMap<String, List<FeedItem>>()

    /** The paginator of the feed the user last opened an item from. */
    private var paginator: SectionPaginator? = null

    /**
     * Remembers an item the user opened from the feed shown by [paginator]. The server's more
     * stories of its section link come after the current page once the remote delay (none when
     * unset) has passed; without such a link, stories found like its title come instead.
     */
    fun trackItem(item: FeedItem, paginator: SectionPaginator) {
        if (enabled) {
            item.id?.let { openedItemIds.add(it) }
            this.paginator = paginator
            val title = item.title
            if (item.moreStoriesSectionLink != null) {
                val delay = app.experiments.FeatureFlags.insertSimilarArticleDelaySeconds.coerceAtLeast(0)
                FlipboardManager.instance.flapClient.getMoreStories(item, Observable.timer(delay, TimeUnit.SECONDS))
                    .subscribe({ paginator.insertItemAfterCurrent(it) }, { log.warn("related stories of %s failed: %s", item.id, it.message) })
            } else if (!title.isNullOrBlank()) {
                paginator.loadSimilarArticles(title, Section.SectionItemEvent.NewItem(false, item))
            }
        }
    }

    fun onSimilarArticlesLoaded(event: Section.SectionItemEvent.NewItem, result: Any?) {
        val id = event.item.id ?: return
        @Suppress("UNCHECKED_CAST")
        val items = when (result) {
            is FeedItem -> listOf(result)
            is List<*> -> result.filterIsInstance<FeedItem>()
            else -> emptyList()
        }
        similarArticles[id] = similarArticles[id].orEmpty() + items
        // They come after the current page as a roundup of the item's similar stories.
        if (items.isNotEmpty()) paginator?.insertItemAfterCurrent(FeedItem("roundup").also {
            it.id = "similar-$id"
            it.title = event.item.title
            it.similarItems = items
        })
    }

    fun onSimilarArticlesFailed(event: Section.SectionItemEvent.NewItem, error: Throwable) {
        log.warn("similar articles for %s failed: %s", event.item.id, error.message)
    }

    fun clear() {
        openedItemIds.clear()
        similarArticles.clear()
    }

    companion object {
        private val log = FlipLogger.getLogger("similar articles")

        /**
         * Whether link teasers may be shown as stories.
         */
        @JvmStatic
        fun allowLinkTeaserStories(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("allow_link_teaser_stories")

        /**
         * Whether stories from "more stories" are highlighted.
         */
        @JvmStatic
        fun isMoreStoriesHighlightEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("more_stories_highlight_enabled")

        /**
         * The similar articles loaded for the item with [itemId].
         */
        @JvmStatic
        fun loadItems(repository: FeatureFlags, itemId: String): Observable<List<FeedItem>> =
            Observable.just(repository.similarArticles[itemId].orEmpty())
    }
}
