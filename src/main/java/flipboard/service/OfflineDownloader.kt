package flipboard.service

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import flipboard.util.ImageManager
import io.reactivex.schedulers.Schedulers

/**
 * Gets sections ready for reading offline: each section is refreshed, then the images its items
 * need are downloaded into the image cache, with a progress dialog until all are done.
 */
class OfflineDownloader(private val activity: FlipboardActivity, private val sections: List<Section>) {
    private val log = FlipLogger.getLogger("offline")

    private var remaining = sections.size

    /** Shows the progress until every section is fetched and its images are in the cache. */
    fun start() {
        activity.createProgressDialogParams().setMessage(R.string.loading).show()
        if (sections.isEmpty()) {
            activity.dismissProgressDialog()
        }
        for (section in sections) {
            // Disposing (when no fetch starts) counts the section as done as well.
            val download = section.itemEvents.events()
                    .filter { it is Section.SectionItemEvent.FetchEnded }
                    .take(1)
                    .observeOn(Schedulers.io())
                    .doFinally { sectionDone() }
                    .subscribe({ downloadImages(section.items) }, { e -> log.warn("offline download of %s failed: %s", section.remoteId, e) })
            if (!FeedUpdater.refreshSection(section, false) && !section.isFetching) {
                download.dispose()
            }
        }
    }

    private fun sectionDone() {
        FlipboardManager.instance.postToMainThread {
            remaining--
            if (remaining == 0) {
                activity.dismissProgressDialog()
            }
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
