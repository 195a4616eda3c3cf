package flipboard.service

import flipboard.model.FeedItem

/**
 * The image URLs an item needs to be shown offline in its smallest form: its main image (or the
 * poster of a video), and, for groups and albums, those of its children.
 */
object MinimalOfflineUrls {
    @JvmStatic
    fun collect(item: FeedItem, includeAuthorImages: Boolean): List<String> {
        val urls = ArrayList<String>()
        collectInto(item, includeAuthorImages, urls)
        return urls
    }

    private fun collectInto(item: FeedItem, includeAuthorImages: Boolean, urls: MutableList<String>) {
        (item.image ?: item.posterImage)?.smallestAvailableUrl?.let { urls.add(it) }
        if (includeAuthorImages) {
            item.authorImage?.smallestAvailableUrl?.let { urls.add(it) }
        }
        item.getItems()?.forEach { collectInto(it, includeAuthorImages, urls) }
    }
}
