package flipboard.gui.notifications

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.app.R

/**
 * The two tabs of the notifications screen: the inbox and the items shared with the user. Both
 * lists are built up front; onRefresh runs when either is pulled to refresh.
 */
class FeedRowItem(private val activity: FlipboardActivity, onRefresh: () -> Unit) : PagerAdapter() {

    private val inboxView = NotificationsListView(activity, null, onRefresh)
    private val sharedWithYouView = NotificationsListView(activity, null, onRefresh)
    private val pages = listOf(inboxView, sharedWithYouView)
    private var active = false

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence {
        return activity.getString(if (position == 0) R.string.notifications_inbox_tab else R.string.notifications_shared_with_you_tab)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages[position].view
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    fun setInboxItems(items: List<NotificationItem>, refreshed: Boolean) {
        inboxView.setNotifications(items, refreshed)
    }

    fun setSharedWithYouItems(items: List<NotificationItem>) {
        sharedWithYouView.setNotifications(items, true)
    }

    fun setLoading(loading: Boolean) {
        pages.forEach { it.setRefreshing(loading) }
    }

    /**
     * Becoming active counts as the lists being shown; becoming inactive marks what was shown as
     * read.
     */
    fun setActive(active: Boolean) {
        if (this.active == active) {
            return
        }
        this.active = active
        if (active) {
            pages.forEach { it.onShown() }
        } else {
            pages.forEach { it.markLatestRead() }
        }
    }

    /**
     * The screen goes away: what was shown counts as read and no list shows a refresh anymore.
     */
    fun detach() {
        setActive(false)
        setLoading(false)
    }
}
