package flipboard.gui

import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.ColorUtils
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.ProfilePageView
import flipboard.gui.explore.ExploreView
import flipboard.gui.notifications.NotificationsView
import flipboard.gui.personal.TocView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * The phone home screen: one page at a time above a bar of tabs (home carousel, followed
 * sections, explore, notifications, profile). Pages other than the carousel are built the first
 * time they are shown; the page shown last is kept in the model across recreation.
 */
class BottomNavUi(
    private val activity: HomeCarouselActivity,
    private val model: HomeCarouselActivity.HomeViewModel,
    private val homeCarousel: HomeCarouselController
) {

    /** The tabs, in bar order; the order matches the page indexes used in intents. */
    enum class Page(val pageName: String, val iconRes: Int, val titleRes: Int) {
        HOME("home_carousel", R.drawable.bottom_nav_home, R.string.bottom_nav_home),
        TOC("toc", R.drawable.bottom_nav_toc, R.string.bottom_nav_toc),
        EXPLORE("explore", R.drawable.bottom_nav_explore, R.string.bottom_nav_explore),
        NOTIFICATIONS("notifications", R.drawable.bottom_nav_notifications, R.string.bottom_nav_notifications),
        PROFILE("profile", R.drawable.bottom_nav_profile, R.string.bottom_nav_profile)
    }

    private val contentView = LinearLayout(activity)
    private val pageContainer = FrameLayout(activity)
    private val tabBar = LinearLayout(activity)
    private val tabs = HashMap<Page, ImageView>()
    private val pageViews = HashMap<Page, View>()
    private var tocView: TocView? = null
    private var exploreView: ExploreView? = null
    private var notificationsView: NotificationsView? = null
    private var profileView: ProfilePageView? = null
    private var currentPage: Page? = null

    init {
        contentView.orientation = LinearLayout.VERTICAL
        contentView.addView(pageContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val divider = View(activity)
        divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.separator))
        contentView.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
        tabBar.orientation = LinearLayout.HORIZONTAL
        tabBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        val barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, activity.resources.displayMetrics).toInt()
        contentView.addView(tabBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight))
        for (page in Page.values()) {
            val tab = ImageView(activity)
            tab.setImageResource(page.iconRes)
            tab.scaleType = ImageView.ScaleType.CENTER
            tab.contentDescription = activity.getString(page.titleRes)
            tab.setOnClickListener(PageClickListener(this, page))
            tabBar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply { gravity = Gravity.CENTER })
            tabs[page] = tab
        }
        selectPage(model.selectedIndex)
    }

    fun getContentView(): View = contentView

    /** Name of the page shown, for usage events. */
    val pageName: String
        get() = (currentPage ?: Page.HOME).pageName

    /** The section in view: the carousel's current one, or the cover stories elsewhere. */
    val section: Section
        get() = (if (currentPage == Page.HOME) homeCarousel.getCurrentSection() else null)
            ?: FlipboardManager.instance.user.coverStories

    /** The items in view; only the carousel shows feed items. */
    fun getItems(): List<FeedItem> = if (currentPage == Page.HOME) homeCarousel.getFeedItems() else emptyList()

    /**
     * Shows the page at [index] in tab order; an index out of range shows the carousel.
     */
    fun selectPage(index: Int) {
        showPage(Page.values().getOrNull(index) ?: Page.HOME)
    }

    fun showPage(page: Page) {
        val previous = currentPage
        if (previous == page) {
            return
        }
        previous?.let { leavePage(it) }
        currentPage = page
        model.selectedIndex = page.ordinal
        pageContainer.removeAllViews()
        pageContainer.addView(viewFor(page), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        enterPage(page, previous?.pageName ?: "launch")
        for ((tabPage, tab) in tabs) {
            val color = ContextCompat.getColor(activity, if (tabPage == page) R.color.brand_red else R.color.gray_medium)
            tab.colorFilter = ColorUtils.colorFilterFor(color)
            tab.isSelected = tabPage == page
        }
    }

    /**
     * Back leaves any other page for the carousel; on the carousel the carousel decides.
     */
    fun onBackPressed(): Boolean {
        if (currentPage != null && currentPage != Page.HOME) {
            showPage(Page.HOME)
            return true
        }
        return homeCarousel.handleBackPressed()
    }

    fun destroy() {
        currentPage?.let { leavePage(it) }
        currentPage = null
        pageContainer.removeAllViews()
        pageViews.clear()
    }

    private fun viewFor(page: Page): View {
        return pageViews.getOrPut(page) {
            when (page) {
                Page.HOME -> homeCarousel.getView()
                Page.TOC -> TocView(activity, model, true, false).also { tocView = it }.getView()
                Page.EXPLORE -> ExploreView(activity, pageContainer).also { exploreView = it }.view
                Page.NOTIFICATIONS -> NotificationsView(activity, model, true).also { notificationsView = it }.getView()
                Page.PROFILE -> ProfilePageView(activity).also { profileView = it }.getView()
            }
        }
    }

    private fun enterPage(page: Page, navFrom: String) {
        when (page) {
            Page.HOME -> homeCarousel.setMessage(navFrom)
            Page.TOC -> tocView?.setMessage(navFrom)
            Page.EXPLORE -> exploreView?.onOpened(navFrom)
            Page.NOTIFICATIONS -> notificationsView?.setMessage(navFrom)
            // Entering the profile loads its posts, magazines and groups.
            Page.PROFILE -> profileView?.setMessage(navFrom)
        }
    }

    private fun leavePage(page: Page) {
        when (page) {
            Page.HOME -> homeCarousel.reset()
            Page.TOC -> tocView?.reset()
            Page.EXPLORE -> exploreView?.onDismissed()
            Page.NOTIFICATIONS -> notificationsView?.reset()
            Page.PROFILE -> Unit
        }
    }
}
