/*
 * Keeps a filtered list of image-bearing feed items for one section and notifies home-screen
 * widgets bound to that section. When the user is logged in, construction subscribes to the
 * section's item events, requests a feed refresh and loads the items on the main thread, passing
 * this updater to the handlers of both streams. refreshImageItems rebuilds the list from the
 * section's current items. broadcast sends an intent to the medium and small widget providers,
 * aimed only at widget ids tied to this section.
 */
package flipboard.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.FeedItem
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.isValid
import io.reactivex.disposables.Disposable

class SectionWidgetUpdater(private val context: Context, section: Section) {

    internal val manager = FlipboardWidgetManager.instance.log
    var section: Section = section
        private set
    var imageItems: List<FeedItem> = listOf()
        private set
    private val subscriptions = mutableListOf<Disposable>()
    internal var ready: Boolean = false

    init {
        if (FlipboardManager.instance.user.isLoggedIn) {
            // Listen for changes to the items in the section
            section.itemEvents
                    .events()
                    .doOnNext(SectionItemListener(this))
                    .subscribeWith(ObserverAdapter()).apply {
                subscriptions.add(this)
            }

            // Refresh the section's feed.
            FeedUpdater.refreshSection(section, true)

            // Load the section's items.
            section.loadItems()
                    .observeOnMainThread()
                    .doOnNext(ImageItemsConsumer(this))
                    .subscribe(ObserverAdapter())
        }
    }

    /**
     * Disposes every stored subscription but leaves the list unchanged, so a second call disposes
     * the same ones again.
     */
    fun dispose() {
        subscriptions.forEach(Disposable::dispose)
    }

    /**
     * Use the current section items array to build a new list of images to display in the widget.
     */
    fun refreshImageItems() {
        val imageItems = mutableListOf<FeedItem>()
        // The returned value is discarded; the read happens before section.items is taken.
        section.orLoadItems
        val items = section.items
        for (item in items) {
            if (isEligible(item)) {
                val subItems = item.items
                // A group adds only its eligible children that have an image, never the group
                // itself: a valid group with three children, two of them with images, adds two
                // entries.
                if (item.isGroup && subItems != null) {
                    imageItems.addAll(subItems.filter { isEligible(it) && it.availableImage != null})
                } else if (item.availableImage != null) {
                    imageItems.add(item)
                }
            }
        }
        // Replaces the whole list at once, so an empty section leaves an empty list.
        this.imageItems = imageItems
    }

    /**
     * @return false if this item should not be included in the list of image items
     */
    private fun isEligible(item: FeedItem): Boolean {
        return item.isValid &&
                !FlipboardManager.instance.user.isServiceMuted(item) &&
                !item.isStoryBoard &&
                !item.isAlbum &&
                item.nsfw == 0
    }

    internal fun broadcast(action: String) {
        sendBroadcastTo(FlipboardWidgetMedium::class.java, action)
        sendBroadcastTo(FlipboardWidgetSmall::class.java, action)
    }

    private fun sendBroadcastTo(cls: Class<out Any>, action: String) {
        val allWidgets = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, cls.name)).toList()
        // Keeps only widget ids whose stored section id equals this section's remoteId; if none
        // match, no broadcast is sent.
        val thisSectionWidgets = allWidgets.filter { FlipboardWidgetManager.instance.getSectionId(context, it) == section.remoteId }.toIntArray()
        if (thisSectionWidgets.isNotEmpty()) {
            val intent = Intent(context, cls)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, thisSectionWidgets)
            intent.action = action
            context.sendBroadcast(intent)
        }
    }

}
