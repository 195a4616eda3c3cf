package flipboard.sharepackages

import android.content.ActivityNotFoundException
import android.content.Intent
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.flapresponse.ShortenURLResponse
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * Shares a feed item through an intent the user picked in the share sheet (another app's
 * ACTION_SEND activity).
 */
object SharePackageHelper {

    /**
     * Shortens the item's source URL, then fills the picked [intent] with the item's title and
     * link and starts it. If shortening fails, the full source URL is shared instead. The returned
     * observable runs on the main thread and is bound to the activity's lifecycle; nothing happens
     * until it is subscribed to. An item without a source URL gives an empty observable.
     */
    @JvmStatic
    fun share(activity: FlipboardActivity, section: Section?, item: FeedItem, intent: Intent, sourceName: String): Observable<ShortenURLResponse> {
        val url = item.sourceURL
        if (url.isNullOrEmpty()) {
            return Observable.empty()
        }
        return FlipboardManager.instance.flapClient.shortenUrl(activity, null, url)
                .onErrorReturnItem(ShortenURLResponse())
                .doOnNext(ShareIntentStarter(activity, section, item, intent, sourceName, url))
    }
}

/**
 * Puts the subject and text into the picked intent, starts it and logs the share.
 */
internal class ShareIntentStarter(
        private val activity: FlipboardActivity,
        private val section: Section?,
        private val item: FeedItem,
        private val intent: Intent,
        private val sourceName: String,
        private val fullUrl: String
) : Consumer<ShortenURLResponse> {

    override fun accept(response: ShortenURLResponse) {
        val shortUrl = response.result
        val link = if (response.success && !shortUrl.isNullOrEmpty()) shortUrl else fullUrl
        val title = item.title
        // The title, when known, becomes the subject and precedes the link in the text.
        val text = if (title.isNullOrEmpty()) link else "$title\n$link"
        if (!title.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
        }
        intent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The picked app went away between picking and sharing.
            throw IllegalStateException("No activity for share intent", e)
        }
        val event = UsageEventTracker.createUsageEvent(
                if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share, section, item, null)
        event.set(UsageEvent.CommonEventData.nav_from, sourceName)
        event.set(UsageEvent.CommonEventData.target_id, intent.component?.packageName ?: intent.`package`)
        event.submit()
    }
}
