package flipboard.service

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import flipboard.util.ImageManager
import io.reactivex.schedulers.Schedulers

/**
 * Gets sections ready for reading offline: each section is refreshed, then the images its items
 * need are downloaded into the image cache.
 */
class OfflineDownloader(private val activity: FlipboardActivity, private val sections: List<Section>) {
    private val log = FlipLogger.getLogger("offline")

    fun start() {
        for (section in sections) {
            section.itemEvents.events()
                    .filter { it is Section.SectionItemEvent.FetchEnded }
                    .take(1)
                    .observeOn(Schedulers.io())
                    .subscribe({ downloadImages(section.items) }, { e -> log.warn("offline download of %s failed: %s", section.remoteId, e) })
            FeedUpdater.refreshSection(section, false)
        }
    }

    private fun downloadImages(items: List<FeedItem>) {
        for (item in items) {
            for (url in MinimalOfflineUrls.collect(item, true)) {
                ImageManager.with(activity.applicationContext).load(url).bytes()
                        ?.subscribe({}, { e -> log.warn("offline image %s failed: %s", url, e) })
            }
        }
    }
}
