/*
 * Builds the paging view for one section and handles its item clicks, toolbar menu and visibility.
 * The constructor picks a tablet layout with a scrubber or a bare FlipView and registers flip and
 * page listeners. bindContent then creates the adapter, restores paginator state and page index,
 * adds over-flip pages, and keeps its event subscriptions in disposables. show and hide, called
 * from setActive and bindContent, toggle isPresented and paginator.entered and report enter and
 * exit usage through the usageReported flag. onDestroy removes the listeners, disposes the
 * subscriptions and hides if still presented.
 */
package flipboard.gui.section

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import com.jakewharton.rxbinding2.view.RxView
import flipboard.app.R
import app.usage.UsageEventTracker
import core.util.AppStateHelper
import core.util.color
import app.ui.observeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.activities.SettingsDensityActivity
import flipboard.flip.FlipUtil
import flipboard.flip.FlipView
import flipboard.gui.board.CarouselPageHost
import flipboard.gui.board.editMagazine
import flipboard.gui.board.showJoinSheet
import flipboard.gui.community.GroupJoinDialogs
import flipboard.home.SearchFragment
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.AdManager2
import flipboard.service.AlertManager
import flipboard.service.FlipboardManager
import flipboard.service.OfflineDownloader
import flipboard.service.FeedUpdater
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import flipboard.util.IntentFactory
import flipboard.util.SocialActions
import flipboard.util.bindToActivity
import flipboard.util.bindToView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows a section in a [FlipView] and handles item clicks and the section's menu items.
 */
class SectionPresenter (
        private val originalNavFrom: String,
        private val hasCover: Boolean,
        internal val section: Section,
        private val isEditable: Boolean,
        private val pullToRefreshEnabled: Boolean,
        private val isOfflineEnabled: Boolean,
        skipSectionCover: Boolean,
        private val isCommunity: Boolean = false,
        private var isVisible: Boolean,
        private val getActivity: () -> FlipboardActivity?): CarouselPageHost, View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Filled in bindContent; onDestroy disposes every entry and clears the list.
     */
    private val disposables = mutableListOf<Disposable>()
    internal var isPresented = false
    /**
     * loadUsage moves it false→true and reports enter only on that move; updateNavFrom moves it
     * true→false and reports exit only then, so enter and exit alternate and neither repeats.
     */
    private val usageReported = AtomicBoolean(false)
    internal val usageTracker = PageCounter()
    private val feedTracker = FeatureFlags()
    /**
     * The source given to the exit report; updateNavFrom replaces it only when it reports an exit.
     */
    private var navFrom = originalNavFrom

    internal val paginator: SectionPaginator
    /**
     * Null until bindContent runs, and it stays null if the activity is gone then, so
     * getCurrentItems and getGroups return null meanwhile.
     */
    internal var adapter: SectionPagerAdapter?

    private val pager: FlipView
    val rootView: View
    /**
     * Non-null only on tablets, where the inflated layout holds a scrubber; phones use the
     * FlipView itself as rootView.
     */
    internal val scrubber: SectionScrubber?

    /** Pauses and resumes the media of the shown page with the activity. */
    internal val playbackController = PlaybackController(this)

    /**
     * Kept as fields so onDestroy can remove the same instances that were registered; the layout
     * listener is only added to the view tree in bindContent.
     */
    private val pageChangedListener: (FlipView.FlipState) -> Unit
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    val flipView: FlipView

    init {
        adapter = null
        paginator = SectionPaginator(
                section,
                PaginatorListener(this),
                skipSectionCover,
                getActivity,
                isCommunity,
                feedTracker,
                usageTracker,
                originalNavFrom)

        // Inflating views needs a live activity, so construction fails with an exception when
        // getActivity returns null.
        val wc = getActivity() ?: throw IllegalStateException("Activity must not be null when creating SectionViewPresenter")
        if (FlipboardManager.instance.isTablet) {
            rootView = View.inflate(wc, R.layout.section_with_scrubber, null)
            pager = rootView.findViewById(R.id.section_view_flipview)
            scrubber = rootView.findViewById(R.id.section_view_scrubber)
            // Wires pager and scrubber both ways: page selections go to a handler holding this
            // presenter, while scrubber drags and label taps go to handlers holding the pager.
            pager.addPageSelectedListener(ScrubPositionHandler((this)))

            scrubber.setScrubberListener(ScrubberAdapter(pager))

            scrubber.setLeftLabelClick(LeftLabelClickListener(pager))

            scrubber.setRightLabelClick(RightLabelClickListener(this, pager))

        } else {
            scrubber = null
            pager = FlipView(wc)
            rootView = pager
        }
        // Only for community cover-story sections: take(1) ends the stream after the first global
        // layout that passes SectionReadyFilter, so BottomNavTracker and FirstLayoutHandler run
        // for that one layout.
        if (isCommunity && section.isCoverStories) {
            RxView.globalLayouts(pager)
                    .filter(SectionReadyFilter(this))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .take(1L)
                    .doOnEach(BottomNavTracker(this))
                    .doAfterNext(FirstLayoutHandler(this))
                    .subscribe()
        }
        pager.offscreenPageLimit = 2
        flipView = pager

        pageChangedListener = FlipStateListener(this)
        pager.addFlipStateListener(pageChangedListener)
        pager.addPageSelectedListener(PageChangedHandler(this, pager))

        globalLayoutListener = GlobalLayoutHandler(this)
    }

    internal fun loadUsage() {
        // Only the first call after construction or after an exit report records entry; later
        // calls do nothing until updateNavFrom clears the flag.
        if (usageReported.compareAndSet(false, true)) {
            usageTracker.onEnter(section, navFrom)
        }
    }

    internal fun openSection() {
        // Sections made only of covers get no switcher; community sections show the join sheet
        // instead of the fast switcher, and nothing happens without an activity.
        if (section.isContentOnlyCovers()) { return }

        getActivity()?.let {
            if (section.isCommunity()) {
                showJoinSheet(it, section, "fast_section_switcher")
            } else {
                FastSectionSwitcher(it, section).showSwitcher()
            }
        }
    }

    override fun onClick(view: View) {
        // A click that arrives while FlipboardManager reports a current touch is dropped.
        if (FlipboardManager.instance.hasCurrentTouch()) {
            return
        }
        // The clicked view carries its FeedItem as its tag; a missing tag or a section-cover item
        // only logs a warning.
        val item = view.getTag() as FeedItem?
        if (item != null && !item.isSectionCover()) {
            val section = section
            getActivity()?.let {
                val validItem = item.toValidItem()
                // When toValidItem yields null the click stops here, so no tracking, opened-item
                // count or ad click is recorded.
                if (validItem != null) {
                    handleItemClick(validItem, section, pager.currentPageIndex, it, false, view, "layout")
                } else {
                    return
                }
                feedTracker.trackItem(item, paginator)
                usageTracker.openedItemCount++
                val parentGroup = item.parentGroup
                // An item inside a group with a flint ad also logs the click against that ad's
                // click value and tracking URLs.
                if (parentGroup != null) {
                    val flint = parentGroup.flintAd
                    if (flint != null) {
                        AdManager2.logClick(flint.click_value, flint.click_tracking_urls, flint, false)
                    }
                }
            }
        } else {
            log.warn("View had a null tag or item is section cover, can't handle click")
        }
    }

    override fun onDestroy() {
        // hide runs last, after the listeners and subscriptions are gone; through updateNavFrom it
        // reports exit only if an entry is still open.
        paginator.destroy()
        pager.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        pager.removeFlipStateListener(pageChangedListener)

        for (disposable in disposables) {
            disposable.dispose()
        }
        disposables.clear()

        if (isPresented) {
            hide()
        }
    }

    /**
     * Every listed id returns true even when the activity is gone and nothing happens; unknown ids
     * return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.section_to_top -> flipView.scrollToPage(0, true)
            R.id.section_flip_into -> {
                getActivity()?.let {
                    SocialActions.flipInto(it, section, "layout")
                }
            }

            // The usage event is recorded before any check. Non-community sections open the
            // profile at once; community sections require membership, then no pending
            // verification, then a confirmed email when a flipboard user service exists, and each
            // failed check shows its prompt and stops before the profile opens.
            R.id.menu_flip_compose -> {

                UsageEventTracker.record(section.getSectionId(), "flip_compose").submit()

                getActivity()?.let {
                    if (!section.isCommunity()) {
                        IntentFactory.openProfile(it, section.getInfo().getProfileSectionLink(), section.getRemoteId())
                        return true
                    }

                    val uf = FlipboardManager.instance.user
                    val flipboardAccount = uf.getAccount("flipboard")
                    val userService = flipboardAccount?.getUserService()

                    if (!section.getInfo().isMember) {
                        GroupJoinDialogs.showJoinPrompt(it, section, "flip_compose")
                        return true
                    }

                    if (uf.hasPendingVerification) {
                        AlertManager.showMakeProfilePublicAlert(it, "post")
                        return true
                    }

                    if (userService != null && !userService.getConfirmedEmail()) {
                        AlertManager.showConfirmEmailAlert(it, section.getRemoteId(), section.getDisplayTitle(), userService.getEmail(), "post", "flip_compose")
                        return true
                    }

                    IntentFactory.openProfile(it, section.getInfo().getProfileSectionLink(), section.getRemoteId())
                }
            }

            R.id.section_open_search -> {
                getActivity()?.let { SearchFragment().show(it, "search") }
            }
            R.id.section_edit_magazine -> {
                getActivity()?.let {
                    editMagazine(it, section,
                            UsageEvent.MethodEventData.overflow_menu, "layout")
                }
            }
            R.id.section_sync_offline -> {
                getActivity()?.let {
                    OfflineDownloader(it, listOf(section)).start()
                    UsageEventTracker.logOffline(UsageEvent.EventCategory.section, UsageEvent.EventAction.tap_fetch_for_offline, section).submit()
                }
            }
            R.id.section_remove_self_as_contributor -> {
                getActivity()?.let { GroupMagazineInvites.removeSelfFromContributors(it, section) }
            }
            R.id.section_block_user_toggle -> {
                getActivity()?.let { SocialActions.toggleBlockUser(section, it) }
            }
            R.id.section_report_user -> {
                // Reporting needs a user id and muting needs a profile section link; without them
                // the item still counts as handled but does nothing.
                getActivity()?.let { activity ->
                    section.getUserId()?.let {
                        SocialActions.Reporter.flagUser2(
                                activity,
                                it,
                                section.getInfo().authorUsername,
                                section)
                    }
                }
            }
            R.id.section_mute_user -> {
                getActivity()?.let { activity ->
                    section.getInfo().getProfileSectionLink()?.let {
                        SocialActions.muteUser(activity, it)
                    }
                }
            }
            R.id.section_share_section -> getActivity()?.let { activity ->
                SocialActions.shareSection(activity, section, "layout")
            }
            R.id.section_item_prominence_override -> {
                getActivity()?.let {
                    val intent = Intent(it, SettingsDensityActivity::class.java)
                    intent.putExtra("extra_section_id", section.getRemoteId())
                    it.startActivity(intent)
                }
            }
            else -> return false
        }
        // event handled
        return true
    }

    private fun show() {
        // Turns UsageEventTracker off globally, marks the page presented and entered, then reports
        // entry through loadUsage's guard.
        UsageEventTracker.setEnabled(false)
        isPresented = true
        paginator.entered = true
        loadUsage()
    }

    override fun saveState(): Bundle? {
        // The breadcrumb is added on every save, even when no state is returned.
        FlipboardManager.instance.crashInfo.breadcrumbs.add("save_state_for_" + section.getRemoteId())

        var extras: Bundle? = null
        // Without a regular page the result is null, so a later bindContent finds no paginator
        // bundle and no saved index.
        if (paginator.hasRegularPage()) {
            extras = Bundle()
            extras.putBundle("paginator", paginator.saveState())
            extras.putInt("section_page_index", flipView.currentPageIndex)
        }
        return extras
    }

    override fun getCurrentItems(): List<FeedItem>? {
        // getOrNull gives null when the current index lies past the groups, e.g. index 5 with 3
        // groups.
        return adapter?.groups?.getOrNull(pager.currentPageIndex)?.items
    }

    override fun getGroups(): List<Group>? {
        return adapter?.groups
    }

    override fun scrollToFirstPage() {
        pager.scrollToPage(0, true)
    }

    override fun setActive(visible: Boolean, preloading: Boolean) {
        // Only a change of visibility acts; a repeat call just refreshes feedTracker.enabled.
        // While preloading, the root view's visibility changes but show and hide, and so usage
        // reporting, are skipped.
        if (this@SectionPresenter.isVisible != visible) {
            this@SectionPresenter.isVisible = visible
            FlipUtil.setVisible(rootView, isVisible)
            if (!preloading) {
                if (this@SectionPresenter.isVisible) {
                    show()
                } else {
                    hide()
                }
            }
        }
        feedTracker.enabled = this@SectionPresenter.isVisible
    }

    /**
     * Does nothing without an activity, leaving adapter null.
     */
    fun bindContent(savedInstanceState: Bundle?) {
        val sectionClickListener = SectionClickListener(this)
        getActivity()?.let {
            val adapter = SectionPagerAdapter(
                    it,
                    section,
                    this,
                    this,
                    sectionClickListener,
                    SectionStateProvider(this),
                    navFrom,
                    hasCover,
                    isEditable,
                    isOfflineEnabled,
                    usageTracker,
                    isCommunity,
                    PageDestroyedHandler(this)
            )
            this.adapter = adapter

            var savedPaginator: Bundle? = null
            if (savedInstanceState != null) {
                savedPaginator = savedInstanceState.getBundle("paginator")
            }

            if (savedPaginator != null) {
                FlipboardManager.instance.crashInfo.breadcrumbs.add("restore_state_for_" + section.getRemoteId())
            }

            // Called even with a null bundle, and before the adapter is handed to the pager.
            paginator.restoreState(savedPaginator)

            pager.setAdapter(adapter)
            if (savedInstanceState != null) {
                val pageIndex = savedInstanceState.getInt("section_page_index")
                // The restored index is used only within 0 until count; e.g. a saved index of 7
                // with 5 pages reports a non-fatal crash and keeps the pager's default page. A
                // bundle without the key yields 0, which fails only when the adapter is empty.
                if (adapter.count > pageIndex && pageIndex >= 0) {
                    flipView.currentPageIndex = pageIndex
                } else {
                    CrashReporter.reportCrash(IllegalStateException("Restored page index doesn't exist"),
                            "Index was $pageIndex, but adapter size was ${adapter.count}")
                }
            }

            // The pull-to-refresh page sits before the first page.
            if (pullToRefreshEnabled) {
                (LayoutInflater.from(it).inflate(R.layout.pull_to_refresh, pager, false) as PullToRefreshPage).let {
                    pager.setOverFlipStartPage(it, OverFlipRefreshListener(this, it))
                }
            }

            // With autoLoadMore set to "disabled" the end over-flip shows a pull-to-load-more page
            // with its own texts; otherwise a plain grey view with no listener fills that space.
            if (FlipboardManager.instance.appConfig.autoLoadMore == "disabled") {
                (LayoutInflater.from(it).inflate(R.layout.pull_to_load_more, pager, false) as PullToRefreshPage).let {
                    it.setStateNotOverFlipTextId(R.string.flip_up_to_load_more)
                    it.setStateOverFlipTextId(R.string.release_to_load_more)
                    pager.setOverFlipEndPage(it, RefreshOverFlipListener(this, it))
                }
            } else {
                val placeHolder = View(it)
                placeHolder.setBackgroundColor(it.color(R.color.header_grey))
                pager.setOverFlipEndPage(placeHolder, null)
            }

            // Sets the page count now; the observer registered next handles later adapter data
            // changes.
            scrubber?.setNumberOfPages(adapter.count)

            adapter.registerDataSetObserver(ScrubberPageCountObserver(this, adapter))
            pager.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

            disposables.add(section
                    .observeChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToActivity(it)
                    .subscribe(InviteChangeListener((this), it)))

            disposables.add(AppStateHelper.events
                    .observeOnIo()
                    .doOnNext(AppStateListener(this))
                    .subscribe())

            // setActive only acts on a change, so a presenter already visible at bind time must
            // call show here or entry would never be reported.
            if (isVisible) {
                show()
                FlipUtil.setVisible(rootView, isVisible)
            }
            disposables.add(it.lifecycle().doOnNext(PlaybackStateHandler(this)).subscribe())

            disposables.add(PageCounter.instance.filter(SectionMatchPredicate(this))
                    .doOnNext(PageCountUpdater(this))
                    .subscribe())

            disposables.add(FlipboardManager.instance.user.eventBus.events()
                    .doOnNext(ItemHiddenHandler(this))
                    .subscribe())

            disposables.add(Section.sectionEventsBus.events().bindToView(rootView)
                    .filter(SectionEventFilter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(UpToDateToastListener(this, it))
                    .subscribe())

            // A new density for the section lays its pages out again.
            disposables.add(Section.sectionEventsBus.events()
                    .filter { event -> event is Section.SectionEvent.MetaModified && event.section == section }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { paginator.relayoutIfDensityChanged() })
        }
    }

    internal fun updateNavFrom(navFrom: String) {
        // The new navFrom is stored only when an open entry is closed, so a call with no entry
        // open leaves navFrom unchanged; hide passes originalNavFrom to reset it for the next
        // visit.
        if (usageReported.compareAndSet(true, false)) {
            usageTracker.onExit(section, this.navFrom)
            this.navFrom = navFrom
        }
    }

    override fun isAtStart(): Boolean {
        // Any index of zero or below, including negative, counts as the start.
        return pager.currentPageIndex <= 0
    }

    fun onResume() {}

    private fun hide() {
        paginator.entered = false
        isPresented = false
        updateNavFrom(originalNavFrom)
    }

    /**
     * Reloads the section from the feed.
     */
    fun refresh() {
        FeedUpdater.refreshSection(section, false)
    }

    /** The items of the page now shown. */
    val items: List<FeedItem>?
        get() = getCurrentItems()

    companion object {
        private val log = FlipLogger.getLogger("section presenter")

        /**
         * Reports that [presenter]'s section is viewed again (e.g. the app came back to the
         * foreground).
         */
        fun reportSectionViewFor(presenter: SectionPresenter) = presenter.loadUsage()
    }
}
