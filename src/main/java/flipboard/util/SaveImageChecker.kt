package flipboard.util

import flipboard.model.FeedItem

/**
 * Whether the "save image" action applies to an item.
 */
object SaveImageChecker {
    /**
     * Only items with an image that has a url can be saved.
     */
    @JvmStatic
    fun isImageSavable(item: FeedItem?): Boolean = item?.primaryItem?.availableImage?.largestAvailableUrl != null
}
