/*
 * Profile screen: a header with account info and a metric bar above a ViewFlipper to which the
 * magazine grid is added, plus a create-magazine button. The constructor inflates the layout,
 * wires click handlers and seeds the like and flip counts from shared preferences. While attached
 * to a window it listens for account changes and to the user and user-data-cache event buses,
 * which trigger reloads of magazines, metrics or groups. setMessage logs entry and reloads posts,
 * magazines and groups; selectTab keeps the current tab, button visibility, selected metric and
 * flipper child in step.
 */
package flipboard.gui.board

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ViewFlipper
import flipboard.app.R
import core.toolbox.ChangeObserver
import core.toolbox.getColorCompat
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.gui.ContentHost
import flipboard.gui.MetricBar
import flipboard.gui.ViewBindings
import flipboard.gui.section.SectionNavigator
import flipboard.gui.section.community.CommunityGroupView as GroupGridComponent
import flipboard.gui.section.community.MagazineGridController as MagazineGridComponent
import flipboard.gui.section.community.GroupRow as MagazineGridItem
import flipboard.io.UserDataCache
import flipboard.model.Metric
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AccountHelper
import flipboard.util.NavigationUtil
import flipboard.util.bindTo
import kotlin.jvm.internal.Ref

class ProfilePageView
@JvmOverloads constructor(context: Context)
    : CoordinatorLayout(context), ContentHost {
    val profileHeaderView: ProfileHeaderView by ViewBindings.bindView(this, R.id.profile_page_header)
    private val headerSettingsButton: View by ViewBindings.bindView(this, R.id.profile_page_header_settings)
    private val headerFindFriendsButton: View by ViewBindings.bindView(this, R.id.profile_page_header_find_friends)
    internal val metricBar: MetricBar by ViewBindings.bindView(this, R.id.profile_header_metric_bar)
    internal val viewFlipper: ViewFlipper by ViewBindings.bindView(this, R.id.profile_page_content_container)
    internal val followersCountFormat: String by ViewBindings.bindString(this, R.string.follower_header_view_placeholder_format)
    private val createMagazineFab: FloatingActionButton by ViewBindings.bindView(this, R.id.magazine_grid_floating_action_button)
    private val sectionsAndAccountObserver = SectionsAndAccountObserver()
    // Starts as MAGAZINES, so the forced selectTab in init sends no tab-change usage event.
    private var currentTab: ProfileTab = ProfileTab.MAGAZINES
    internal val localPrefs: SharedPreferences = FlipboardManager.instance.sharedPreferences
    internal val magazineGrid: MagazineGridComponent
    // Set only while the anonymous sign-up prompt is shown; RefreshProfileHeaderTask removes that
    // view and clears this field.
    internal var anonymousEduView: View? = null
    internal var groupGridAdapter: GroupGridComponent? = null
    override fun getView(): ProfilePageView {
        return this
    }

    init {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.profile_page, this)
        profileHeaderView.onProfileClickListener = ProfileHeaderClickHandler(context)
        profileHeaderView.onFollowersClickListener = FollowersDialogAction(context)
        profileHeaderView.bindAccount(context)
        headerSettingsButton.setOnClickListener(OpenSettingsListener(this))
        headerFindFriendsButton.setOnClickListener(OpenProfileListener(this))

        val metrics = listOf(
                Metric("articles"),
                Metric("favorite"),
                Metric("magazineCount")
        )
        metricBar.setMetrics(metrics, TabFilter)
        // Counts default to 0 when never stored; ProfileUserEventHandler rereads the same keys on
        // METRICS_CHANGED.
        metricBar.setMetric("favorite", localPrefs.getInt("local_like_count", 0))
        metricBar.setMetric("articles", localPrefs.getInt("local_flip_count", 0))

        val magazineRecyclerView = RecyclerView(context)
        // The grid gets the RecyclerView, which is then added to the flipper so selectTab can show
        // it by index.
        magazineGrid = MagazineGridComponent(magazineRecyclerView, true, true, MagazineCountUpdater(this))
        magazineGrid.setOnMagazineSelectedListener(ProfileMagazineSelectedListener())

        val white = context.getColorCompat(R.color.white)
        // SRC_IN tints the button icon white while keeping its shape.
        createMagazineFab.drawable.setColorFilter(white, PorterDuff.Mode.SRC_IN)
        createMagazineFab.setOnClickListener(ProfileClickListener(context))
        viewFlipper.addView(magazineRecyclerView)
        // Forced so button visibility, selected metric and flipper child are applied even though
        // currentTab already equals MAGAZINES.
        selectTab(ProfileTab.MAGAZINES, true)
        // The anonymous sign-up prompt is inflated from its stub only while a pending account
        // exists.
        if (AccountHelper.hasPendingAccount()) {
            val anonymousEduLayout = findViewById<ViewStub>(R.id.profile_page_anonymous_edu).inflate()
            anonymousEduLayout.findViewById<View>(R.id.profile_anonymous_signup_button).setOnClickListener(ProfileLoginClickListener(this))
            anonymousEduView = anonymousEduLayout
        }
        metricBar.setOnMetricClickListener(MetricSelectionHandler(this, context))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added here and removed in onDetachedFromWindow, so account messages reach this view only
        // while it is attached.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver)
        // Each subscription is tied to this view by bindTo; the first sees all user events for
        // follow counts, the second only magazine, metric and group updates.
        User.eventBus.events().observeOnMain().doOnNext(FollowEventConsumer(this)).bindTo(this).subscribe()
        User.eventBus.eventsFor(User.Message.MAGAZINES_CHANGED, User.Message.METRICS_CHANGED, User.Message.COMMUNITY_GROUP_UPDATED).bindTo(this).observeOnMain().doOnNext(ProfileUserEventHandler(this)).subscribe()
        UserDataCache.eventBus.events().bindTo(this).observeOnMain().doOnNext(UserDataCacheEventHandler(this)).subscribe()
    }

    override fun onDetachedFromWindow() {
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver)
        super.onDetachedFromWindow()
    }

    // Read-only users skip the reload. Otherwise boards are fetched on an IO thread and collected
    // on the main thread, and doFinally hands magazines, contributor magazines, boards and
    // remoteId to MagazinesLoadedAction after either success or error.
    internal fun reloadMagazines(remoteId: String?) {
        if (FlipboardManager.instance.user.isReadOnly) {
            return
        }
        val accountSections = FlipboardManager.instance.user.magazines
        val sectionsWithServices = FlipboardManager.instance.user.contributorMagazines
        // Filled by BoardsCollector and read once the stream completes
        val boards = Ref.ObjectRef<List<TocSection>>()
        // Starts empty so MagazinesLoadedAction gets an empty list if the fetch fails before
        // emitting.
        boards.element = emptyList()
        FlipboardManager.instance.flapClient.fetchBoards().subscribeOnIo().observeOnMain().doOnNext(BoardsCollector(boards)).doFinally(MagazinesLoadedAction(this, accountSections, sectionsWithServices, boards, remoteId)).subscribe(ObserverAdapter())
    }

    internal fun reloadPosts() {
        // The posts section id is built from the uid; uid 42 gives flipboard-_posts_:m:42-0.
        FlipboardManager.instance.loadSections(listOf("flipboard-_posts_:m:" + FlipboardManager.instance.user.uid + "-0"), PostsLoadedCallback(this))
        reloadMagazines(null)
        refreshGroups()
    }

    internal fun refreshGroups() {
        // Unlike reloadMagazines, this neither checks read-only state nor subscribes on an IO
        // thread.
        FlipboardManager.instance.flapClient.fetchCommunityGroups().observeOnMain().doOnNext(MagazineListHandler(this)).subscribe(ObserverAdapter())
    }

    fun refreshCurrentTab() {
        when (currentTab) {
            ProfileTab.MAGAZINES -> magazineGrid.scrollToTop()
            // Does nothing while no group adapter has been set.
            ProfileTab.GROUPS -> groupGridAdapter?.scrollToTop()
            else -> {
            }
        }
    }

    // Returns false with no changes when the tab is already current and force is false. A usage
    // event is sent only on a real tab change, so a forced reselect updates the UI silently. The
    // button is visible only on MAGAZINES for a writable user.
    internal fun selectTab(tab: ProfileTab, force: Boolean = false): Boolean {
        if (!force && currentTab == tab) {
            return false
        }
        if (currentTab != tab) {
            UsageEvent.create(tab.usageType, UsageEvent.EventCategory.profile).submit()
        }
        currentTab = tab
        createMagazineFab.visibility = if (currentTab != ProfileTab.MAGAZINES || FlipboardManager.instance.user.isReadOnly) { View.GONE } else { View.VISIBLE }
        metricBar.setSelectedMetric(currentTab.metricType)
        viewFlipper.displayedChild = currentTab.index
        return true
    }

    override fun setMessage(navFrom: String?) {
        val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.profile)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit()
        reloadPosts()
    }

    override fun reset() {
    }

    private inner class ProfileMagazineSelectedListener : MagazineGridComponent.OnMagazineSelectedListener {

        /**
         * Magazine tiles open the magazine and board tiles open their section, both with profile
         * as the source; other item types are ignored.
         */
        override fun onMagazineSelected(magazineGridItem: MagazineGridItem) {
            if (magazineGridItem is MagazineGridItem.MagazineTile) {
                NavigationUtil.openMagazine(context, magazineGridItem.magazine, "profile")
            } else if (magazineGridItem is MagazineGridItem.BoardTile) {
                val boardInfo = magazineGridItem.boardInfo
                val sectionNavigator = SectionNavigator.forSection(boardInfo)
                sectionNavigator.openSection(context, "profile")
            }
        }
    }


    internal inner class SectionsAndAccountObserver : ChangeObserver<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any?> {
        internal val profilePage: ProfilePageView
            get() = this@ProfilePageView

        /**
         * Only account update, creation and login refresh the header, and the refresh is posted to
         * the view's message queue.
         */
        override fun onAccountChanged(manager: FlipboardManager, msg: FlipboardManager.SectionsAndAccountMessage, o: Any?) {
            when (msg) {
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN -> {
                    post(RefreshProfileHeaderTask(this))
                }
                else -> {
                }
            }
        }
    }

}
