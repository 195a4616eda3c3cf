package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.FeedItemCustomizer

object GalleryGrouping {
    /** Returns a gallery's unique identifier: uses the explicitly-provided ID, otherwise groups by title. */
    @JvmStatic
    fun galleryKey(item: FeedItem): String? = item.customizer?.customizations?.itemRenderHints?.galleryId
            ?: item.customizer?.customizations?.itemRenderHints?.galleryTitle

    /**
     * Groups the images of each gallery into a single album item and, unless the parent has a customizer video URL,
     * points the customizer of each video at its H.264 URL.
     */
    @JvmStatic
    fun groupGalleries(item: FeedItem) {
        val resultItems = mutableListOf<FeedItem>()
        // Keys of galleries already turned into an album. Any later item with one of these keys is
        // left out of the result, even a non-image. A null key is never added, so items with no
        // key are always kept.
        val processedGalleries = mutableListOf<String?>()
        item.items?.forEach { current ->
            val key = galleryKey(current)
            if (!processedGalleries.contains(key)) {
                if (current.isImage && key != null) {
                    val albumItem = FeedItem("album").apply {
                        adHolder = item.adHolder // Set the ad holder on the newly-generated album item
                        // Scans the whole original list, so the album gathers matching images from
                        // before and after the first one, in their original order.
                        items = item.items?.filter { candidate ->
                            val candidateKey = galleryKey(candidate)
                            candidate.isImage && candidateKey == key
                        }
                        items?.forEach {
                            // Keep only the layout entry at the item's own box index
                            it.customizer?.customizations?.itemRenderHints?.apply {
                                // Keeps at most the one entry at galleryLayoutBoxIndex. If that
                                // index is out of range, the list becomes empty.
                                galleryLayout = galleryLayout?.filterIndexed { i, _ -> i == galleryLayoutBoxIndex }
                            }
                            it.adHolder = item.adHolder // Album items share the parent's ad holder
                        }
                    }
                    processedGalleries += key
                    resultItems += albumItem
                } else {
                    resultItems += current
                }
            }

            // Runs for every video, including ones left out of the result, and changes those items
            // in place.
            if (current.isVideo && item.customizerVideoUrl == null) {
                if (current.customizer == null) {
                    current.customizer = FeedItemCustomizer(current.h264URL, null, null)
                } else {
                    current.customizer?.url = current.h264URL
                }
            }
        }
        // If item.items was null, this sets an empty list rather than leaving it null.
        item.items = resultItems
    }
}
