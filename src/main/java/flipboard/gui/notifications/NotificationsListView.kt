/*
 * Builds the notifications screen. It inflates the layout, attaches a NotificationsAdapter to the
 * list, routes pull-to-refresh to the caller's onRefresh, and wires the find-friends button. The
 * flags for being visible and having loaded data must both be true before
 * NotificationDispatcher.clearAll runs, so whichever of onShown or setNotifications comes last
 * triggers it. Row taps move the adapter's read timestamp forward, then open a section, a URL or a
 * referred feed item, depending on the notification type.
 */
package flipboard.gui.notifications

import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionNavigator
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.toValidItem
import flipboard.notifications.NotificationDispatcher
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CrashReporter
import flipboard.util.IntentFactory

class NotificationsListView(
        internal val activity: FlipboardActivity,
        parent: ViewGroup?,
        onRefresh: () -> Unit)
    : AdapterView.OnItemClickListener {

    val view: View = activity.layoutInflater.inflate(R.layout.notifications_fragment_layout, parent, false)
    private val listView: ListView = view.findViewById(R.id.notifications_list)
    private val adapter: NotificationsAdapter = NotificationsAdapter(activity)
    private val swipeRefreshLayout: SwipeRefreshLayout = view.findViewById(R.id.swipe_container)
    /**
     * Captured once at construction and used by markLatestRead and the fallback branch of
     * onItemClick.
     */
    private val section = FlipboardManager.instance.user.notificationsSection
    private var isVisibleToUser: Boolean = false
    private var isDataLoaded: Boolean = false

    init {
        val emptyView = view.findViewById<View>(R.id.empty_view)
        view.findViewById<View>(R.id.find_friends_button).setOnClickListener(FindFriendsClickListener(this))
        swipeRefreshLayout.isEnabled = true
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(onRefresh))
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_red)
        listView.adapter = adapter
        listView.onItemClickListener = this
        listView.emptyView = emptyView
    }

    /**
     * The flags are never reset here, so once both are true every later onShown or
     * setNotifications call clears again.
     */
    private fun showIfReady() {
        if (isVisibleToUser && isDataLoaded) {
            NotificationDispatcher.clearAll(activity)
        }
    }

    fun onShown() {
        isVisibleToUser = true
        showIfReady()
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "notification_recent")
                .submit()
    }

    /**
     * Treats the section's first item as the newest; if the section has no items, nothing changes.
     */
    fun markLatestRead() {
        val timestamp = section?.items?.firstOrNull()?.dateCreated
        if (timestamp != null) {
            adapter.updateNewestReadNotificationTimestamp(timestamp)
        }
    }

    fun scrollToTop() {
        listView.smoothScrollToPosition(0)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = adapter.getItem(position)
        // Only notification rows (view type 0) are handled
        if (item.type == 0) {
            // Tapping a row marks everything up to that row's timestamp as read, not just the row
            // itself.
            adapter.updateNewestReadNotificationTimestamp(item.feedItem.dateCreated)
            val feedItem = item.feedItem
            val type = feedItem.notificationType

            val isFollowNotification = type == NotificationsAdapter.NotificationType.TYPE_FOLLOW.typeName
            // Follow notifications, and any without referred-by items, open the first section link
            // if one exists, otherwise the action URL.
            if (isFollowNotification || !feedItem.hasReferredByItems()) {
                val sectionLinks = feedItem.sectionLinks
                if (sectionLinks != null && !sectionLinks.isEmpty()) {
                    feedItem.sectionLinks
                            ?.firstOrNull()
                            ?.let { SectionNavigator.fromFeedSectionLink(it).openSection(activity, "notification_list") }
                } else if (feedItem.actionURL != null) {
                    // Parse or handling failures are reported to CrashReporter with the URL
                    // instead of being thrown out of the click.
                    try {
                        val uri = Uri.parse(feedItem.actionURL)
                        FlipboardUrlHandler.handleUrl(activity, uri, "notification_list", null)
                    } catch (e: Exception) {
                        CrashReporter.reportCrash(e, feedItem.actionURL)
                    }
                }
            } else {
                // Opening feed items is skipped when the activity is not started.
                if (!activity.isStarted) {
                    return
                }
                // The magazine link is preferred over the community link.
                val sectionLink = feedItem.magazineSectionLink ?: feedItem.communitySectionLink
                // An added post with a section link and referred items opens the section; unless
                // the notification is grouped, it then opens the first referred item in that
                // section 500 ms later through OpenItemAction.
                if (type == NotificationsAdapter.NotificationType.TYPE_ADD.typeName
                        && sectionLink != null
                        && item.feedItem.hasReferredByItems()) {
                    SectionNavigator.fromFeedSectionLink(sectionLink).openSection(activity, "notification_list")
                    if (!feedItem.grouped) {
                        // This local section shadows the field only inside this block; the final
                        // else still uses the notifications section field.
                        val section = FlipboardManager.instance.user.getSectionForLink(sectionLink)
                        var validItem: ValidItem<FeedItem>? = null
                        val item = item.feedItem.referredByItems?.get(0)
                        if (item != null) {
                            validItem = item.toValidItem()
                        }
                        if (validItem != null) {
                            FlipboardManager.instance.postToMainThreadDelayed(500, OpenItemAction(this, validItem, section))
                        }
                    }
                } else if ((type == NotificationsAdapter.NotificationType.TYPE_ADD.typeName
                                || type == NotificationsAdapter.NotificationType.TYPE_ACCEPTED_YOUR_INVITE.typeName)
                        && sectionLink != null) {
                    SectionNavigator.fromFeedSectionLink(sectionLink).openSection(activity, "notification_list", 1)
                } else {
                    // Otherwise the first referred-by item opens within the notifications section,
                    // with the author's name passed along.
                    val referredItem = feedItem.referredByItems?.get(0)
                    IntentFactory.openFeedItem(activity, section, referredItem,
                            "notification_list", false, true, feedItem.authorDisplayName)
                }
            }
        }
    }

    fun setNotifications(notificationItems: List<NotificationItem>, dataLoaded: Boolean) {
        adapter.setItems(notificationItems)
        // Passing false keeps notifications uncleared even when the view is already shown.
        isDataLoaded = dataLoaded
        showIfReady()
    }

    fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

}
