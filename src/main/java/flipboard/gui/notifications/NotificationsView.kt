/*
 * Builds the notifications screen as a tabbed pager with an inbox page and a shared-with-you page,
 * fed from the user's notifications section. The init block inflates the layout, attaches the
 * FeedRowItem adapter and saves tab changes into the model. It then subscribes to the section's
 * item events, which SectionItemEventHandler turns into bindItems calls and loading-flag changes.
 * setMessage activates the adapter and refreshes, reset deactivates it, and dispose ends the event
 * subscription.
 */
package flipboard.gui.notifications

import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import flipboard.activities.FlipboardActivity
import flipboard.gui.ContentHost
import flipboard.gui.tabs.SlidingTabLayout
import flipboard.service.AppConfig
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.bindToView
import io.reactivex.disposables.Disposable

class NotificationsView(internal val activity: FlipboardActivity, model: NotificationsViewModel, showTitle: Boolean) : ContentHost {

    internal val adapter: FeedRowItem
    private val container: FrameLayout = FrameLayout(activity)
    /**
     * Read once at construction; when it is null, no subscription is made and refreshSection does
     * nothing.
     */
    private val section: Section? = FlipboardManager.instance.user.notificationsSection
    /**
     * Holds the item-event observer so dispose can end it; it stays null when there is no section.
     */
    private var disposable: Disposable? = null

    interface NotificationsViewModel {
        var currentTab: Int
    }

    init {
        adapter = FeedRowItem(activity, EmptySearchResult(this))
        val view = activity.layoutInflater.inflate(flipboard.app.R.layout.notifications_sub_tabs, container, false)
        val viewPager = view.findViewById<ViewPager>(flipboard.app.R.id.notification_sub_tab_pager)
        val slidingTabLayout = view.findViewById<SlidingTabLayout>(flipboard.app.R.id.notification_sub_sliding_tabs)
        val tabTitle = view.findViewById<View>(flipboard.app.R.id.notification_sub_tab_title)
        viewPager.adapter = adapter
        // The stored tab is restored without animation before the page listener is added, so this
        // initial selection is not written back to the model.
        viewPager.setCurrentItem(model.currentTab, false)
        viewPager.addOnPageChangeListener(NotificationsPageChangeListener(model))
        if (!showTitle) {
            tabTitle.visibility = View.GONE
        }
        slidingTabLayout.setViewPager(1, viewPager, adapter)
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(activity, flipboard.app.R.color.brand_red))
        view.findViewById<View>(flipboard.app.R.id.notification_sub_tab_settings).setOnClickListener(SettingsClickListener(this))
        view.findViewById<View>(flipboard.app.R.id.notification_refresh_button).setOnClickListener(NotificationsRefreshClickListener(this))
        container.addView(view)
        section?.let {
            // Only fetch-start, fetch-end and error events pass, and they reach the handler on the
            // main thread because it updates views.
            it.itemEventBus.events().bindToView(container)
                .filter(SectionItemEventFilter)
                .observeOnMainThread()
                .doOnNext(SectionItemEventHandler(it, this))
                .subscribe(EventObserver<Section.SectionItemEvent>().also { disposable = it })
        }
    }

    internal fun refreshSection() {
        section?.let {
            // When refreshSection returns false, the loading indicator is cleared at once. Either
            // way, the items the section already holds are rebound immediately.
            if (!FeedUpdater.refreshSection(it, false, AppConfig.get().notificationFetchLimitOverride)) {
                adapter.setLoading(false)
            }
            bindItems(it, false)
        }
    }

    override fun getView(): View {
        return container
    }

    internal fun bindItems(section: Section, refreshed: Boolean) {
        // Hidden items are removed before splitting, so both pages work from the same filtered
        // list.
        val serverItems = section.items.filter { !FlipboardManager.instance.user.isItemHidden(it) }.map(NotificationRow::fromItem)
        // Placeholders replace a page only when no visible items remain, and loading wins over
        // offline. For example, an empty section still in progress shows a loading row even with
        // no network.
        val showLoading = serverItems.isEmpty() && section.isInProgress
        val showError = serverItems.isEmpty() && !FlipboardManager.instance.networkManager2.isConnected()
        val inbox = when {
            showLoading -> listOf(NotificationRow.loadingRow())
            showError -> listOf(NotificationRow.offlineRow())
            else -> {
                val list = serverItems.filter { it.serverItem?.notificationType != NotificationsAdapter.NotificationType.TYPE_SHARED_WITH.typeName }
                // A trailing loading row signals that more can be fetched. It is omitted once the
                // section has reached its end or the network is down.
                if (!section.hasReachedEnd() && FlipboardManager.instance.networkManager2.isConnected()) {
                    list + NotificationRow.loadingRow()
                } else {
                    list
                }
            }
        }
        val sharedWithYou = when {
            showLoading -> listOf(NotificationRow.loadingRow())
            showError -> listOf(NotificationRow.offlineRow())
            else -> {
                val list = serverItems.filter { it.serverItem?.notificationType == NotificationsAdapter.NotificationType.TYPE_SHARED_WITH.typeName }
                // The footer is appended only when at least one shared item exists, so an empty
                // tab never shows a lone footer.
                if (list.isNotEmpty()) {
                    list + NotificationRow.footerRow()
                } else {
                    list
                }
            }
        }
        // Only the inbox setter receives the refreshed flag.
        adapter.setInboxItems(inbox, refreshed)
        adapter.setSharedWithYouItems(sharedWithYou)
    }

    override fun setMessage(message: String?) {
        // The message argument is ignored; activating the adapter always starts a refresh.
        adapter.setActive(true)
        refreshSection()
    }

    override fun reset() {
        adapter.setActive(false)
    }

    fun dispose() {
        // Ends only the item-event subscription. The adapter's detach is a separate call, and
        // neither method calls the other.
        disposable?.dispose()
    }

    fun detach() {
        adapter.detach()
    }

}
