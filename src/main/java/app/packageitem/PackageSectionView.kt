/*
 * Shows one section as a vertical feed page inside a carousel. init builds the header, the list
 * and the pull-to-refresh control, and onViewCreated wires the event streams. Section item events
 * reach handleSectionEvent, which fills the PackageAdapter. The AdManager in sectionLoader
 * requests ads sized from the list's dimensions and the last fully visible row. setActive toggles
 * the flipped state, which drives usage tracking through the PageCounter kept in the shared model
 * under this section. onViewCreated must run before any event arrives, since it registers the
 * counter and the subscriptions, and onDestroy releases them.
 */
package app.packageitem

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import flipboard.app.R
import app.media.AdQueryConfig
import app.ui.ActivityLifecycleTracker
import app.ui.ActivityUtils
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.observeOnMain
import app.ui.resolveAttrData
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.flip.FlipUtil
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.board.CarouselPageHost
import flipboard.gui.section.Group
import flipboard.gui.section.PageCounter
import flipboard.gui.section.handleLayoutItemClick
import flipboard.gui.section.handleShareSectionAction
import flipboard.gui.section.openSectionAndFinishActivity
import flipboard.model.Ad
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.model.toValidItem
import flipboard.service.ActivityCommentaryCache
import flipboard.service.AdManager
import flipboard.service.AdManager2.AdHolder
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Section.SectionItemEvent
import flipboard.util.AccountHelper
import flipboard.util.FlipLogger
import flipboard.util.autoDispose
import io.reactivex.disposables.Disposable
import java.util.TreeMap

/**
 * The section view used when in a package
 */
class PackageSectionView(internal val activity: FlipboardActivity,
                         internal val model: SectionViewModel,
                         internal val section: Section,
                         private var navFrom: String,
                         fullScreen: Boolean) : CarouselPageHost {

    /**
     * Checked before the debug log written when a position is restored; its name is added to the
     * log tag unless it is the main logger.
     */
    companion object {
        internal val logFlag = FlipLogger.getLogger("curated package")
    }

    /**
     * Filled by the subscriptions made in onViewCreated; every one is disposed in onDestroy.
     */
    private val disposables: MutableList<Disposable> = mutableListOf()

    /**
     * `true` once a [SectionItemEvent.FetchStarted] event has been received.
     */
    private var fetchStarted: Boolean = false

    private var groups: List<Group>? = null
    private val actionHandler = AdActionHandler(this)
    /**
     * Requests and tracks ads for this section; it is reset on a non-refresh fetch and disposed in
     * onDestroy.
     */
    internal val sectionLoader = AdManager(isPersistentVideoEnabled = false, adQueryConfig = AdQueryConfig(), persistentVideoFlag = true, placedAdsSupplier = PlacedAdsReference(this))
    private val feedConfig = section.nglFeedConfig
    private val adEventHandler = AdEventListener(activity, sectionLoader)
    /**
     * Vertical and not reversed; also queried for the first and last visible positions.
     */
    internal val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    internal val adapter = PackageAdapter(activity, layoutManager, sectionLoader, section, actionHandler, adEventHandler, feedConfig, fullScreen)
    private val sectionContainer = ActivePageRecyclerViewWrapper(activity)
    /**
     * Null in full screen; otherwise the bundle action bar inflated with a null parent, which the
     * lint suppression covers, or a PackageActionBar.
     */
    @SuppressLint("InflateParams")
    private val headerView: View?
    private val contentLayout: LinearLayout
    /**
     * On tablets a FrameLayout centring contentLayout, otherwise contentLayout itself.
     */
    val rootView: View

    /**
     * Positions of the first and last completely visible rows, NO_POSITION (-1) until a layout has
     * happened; lastVisibleIndex is passed to ad requests and to discardUnseenAds.
     */
    internal var firstVisibleIndex: Int
    internal var lastVisibleIndex: Int
    internal val recyclerView: RecyclerView
    private val swipeRefresh: SwipeRefreshLayout

    /**
     * The items that were visible the last time the shown items were tracked.
     */
    private val shownItems = mutableListOf<PackageItem>()

    /**
     * True while this page is the active one; changed by setActive and gates shown-item tracking.
     */
    internal var flipped = false

    init {
        // A bundle section gets the inflated bar, whose flip button deactivates the page; other
        // sections get a PackageActionBar, whose title opens the section and whose compose button
        // passes the campfire metadata when present.
        if (!fullScreen) {
            if (section.isBundle) {
                val actionBar = LayoutInflater.from(activity).inflate(R.layout.package_action_bar, null)
                actionBar.findViewById<View>(R.id.package_action_bar_share_button).setOnClickListener { handleShareSectionAction(section, activity) }
                actionBar.findViewById<View>(R.id.package_action_bar_flip_button).setOnClickListener { setActive(false, true) }
                headerView = actionBar
            } else {
                val p = PackageActionBar(activity)
                p.sectionTitleView.setOnClickListener {
                    openSectionAndFinishActivity(section, activity, section.remoteid, section.getLinkTypeForThisSection(), navFrom)
                }
                p.flipComposeButton.setOnClickListener {
                    val sectionMetadata = section.nglFeedConfig
                            ?.campfireFeedInfo?.campfireSectionMetadata
                    AccountHelper.showCompose(activity, section, sectionMetadata, null)
                }
                p.setSection(section)
                headerView = p
            }
        } else {
            headerView = null
        }

        // Layout the action bar and surrounding space.
        // When the section is rendered in full screen by itself there is no action bar
        contentLayout = LinearLayout(activity).apply {
            setBackgroundColor(activity.resolveAttrData(R.attr.backgroundDefault))
            orientation = LinearLayout.VERTICAL
            // A local copy, so the null check gives a smart cast inside this block.
            val headerView = headerView
            if (headerView != null) {
                // Back deactivates the page when full screen and flipped, otherwise it closes the
                // activity.
                headerView.findViewById<View>(R.id.package_action_bar_back_button).setOnClickListener {
                    if (fullScreen && flipped) {
                        setActive(false, true)
                    } else {
                        activity.finish()
                    }
                }
                addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, activity.resources.getDimensionPixelSize(R.dimen.package_action_bar_height))
            }
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                // Full screen leaves room above the list for the carousel title bar.
                topMargin = if (fullScreen) context.resources.getDimensionPixelSize(R.dimen.home_carousel_title_bar_height) else 0
            }

            addView(sectionContainer, lp)
        }

        rootView = if (FlipboardManager.instance.isTablet) {
            // Allow the layout to letterbox on tablet
            FrameLayout(activity).apply {
                setBackgroundColor(activity.resolveAttrData(R.attr.packageLetterboxBackground))
                // Width is capped at package_max_width and centred, so the letterbox colour fills
                // the sides.
                addView(contentLayout, FrameLayout.LayoutParams(activity.resources.getDimensionPixelSize(R.dimen.package_max_width), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        } else {
            contentLayout
        }

        lastVisibleIndex = RecyclerView.NO_POSITION
        firstVisibleIndex = RecyclerView.NO_POSITION
        recyclerView = sectionContainer.recyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(adapter.getDividerItemDecoration())

        // If the list is already laid out with no layout pending, the visible range is read now;
        // otherwise a one-shot listener reads it after the next layout.
        if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
            // Run it now
            if (lastVisibleIndex == RecyclerView.NO_POSITION) {
                lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition()
            }
            firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
        } else {
            // On the next layout run this, since the first layout isn't completed yet
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first, so the range is read only once.
                    view.removeOnLayoutChangeListener(this)
                    // Filled only while still unset, so a value set in the meantime is kept.
                    if (lastVisibleIndex == RecyclerView.NO_POSITION) {
                        lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition()
                    }
                    firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                }
            })
        }

        swipeRefresh = sectionContainer.swipeRefreshLayout
        // Synthetic sections can't be pulled to refresh; onViewCreated restores their existing
        // items instead.
        if (section.isSynthetic) {
            swipeRefresh.isEnabled = false
        }
        swipeRefresh.setColorSchemeResources(R.color.brand_red)
        // The spinner follows the Boolean that the forced refresh returns.
        swipeRefresh.setOnRefreshListener { swipeRefresh.isRefreshing = FeedUpdater.refreshSection(section, true) }
    }

    /**
     * Passes lastVisibleIndex so the manager can discard ads that were not seen, then disposes the
     * manager and every stored subscription.
     */
    override fun onDestroy() {
        sectionLoader.discardUnseenAds(lastVisibleIndex)
        sectionLoader.dispose()
        disposables.forEach { it.dispose() }
    }

    /**
     * Maps adapter positions to the holders of ad rows, sorted by position; for example, ads at
     * rows 3 and 9 give keys 3 and 9. Rows that are not AdHolderItem, or whose holder is null, are
     * skipped, but they still count toward positions.
     */
    internal fun buildAdHolderMap(): TreeMap<Int, AdHolder> {
        val adHolderMap = TreeMap<Int, AdHolder>()
        adapter
                .getItemsCopy()
                .forEachIndexed { idx, item ->
                    val holder = (item as? AdHolderItem<*>)?.adHolder
                    if (holder != null) {
                        adHolderMap[idx] = holder
                    }
                }

        return adHolderMap
    }

    /**
     * Called when the section is flipped away: either pauses the usage tracking of a section that will be
     * restored, or ends it and takes over the next navFrom.
     */
    private fun setNavFromBackgroundOrRestore() {
        // A set flag means the section will come back: its counter is paused and the flag is
        // consumed. Otherwise the counter exits with the current navFrom, navFrom takes the
        // model's navFromState for the next entry, and usage tracking goes inactive.
        if (model.restoreFlags[section] == true) {
            model.sectionViews[section]?.pause()
            model.restoreFlags[section] = false
        } else {
            model.sectionViews[section]?.onExit(section, navFrom)
            navFrom = model.navFromState
            UsageEventTracker.setActive(false)
        }
    }

    /**
     * Resumes a paused counter or starts a new entry with navFrom, then records the visible rows
     * and passes the items from getItemsAhead(5) to the activity fetcher.
     */
    internal fun onFlipIn() {
        UsageEventTracker.setActive(true)
        if (model.sectionViews[section]?.isPaused() == true) {
            model.sectionViews[section]?.resume()
        } else {
            model.sectionViews[section]?.onEnter(section, navFrom)
        }

        updateShownItems(adapter.getVisibleItems())
        saveItems(adapter.getItemsAhead(5))
    }

    /**
     * loads ads for the current position of the section
     */
    internal fun loadSection() {
        // Before layout, width and height are 0 and nothing is requested. The size is sent in dp,
        // along with lastVisibleIndex and whether the device is in landscape;
        // PackageSectionViewLoader receives the result.
        val width = recyclerView.width
        val height = recyclerView.height
        if (width > 0 && height > 0) {
            sectionLoader.requestAds(
                    activity,
                    section,
                    section.remoteid,
                    ActivityUtils.pxToDp(width, activity),
                    ActivityUtils.pxToDp(height, activity),
                    lastVisibleIndex,
                    activity.resources.run { configuration.orientation == Configuration.ORIENTATION_LANDSCAPE },
                    sectionContainer.floatingViewCoordinator,
                    PackageSectionViewLoader(this))
        }
    }

    /**
     * May be replaced later by setNavFromBackgroundOrRestore when the section exits without a
     * restore flag.
     */
    fun setNavFromBackground() {
        navFrom = "background"
    }

    /**
     * Registers the listeners and either loads the section or restores the saved position
     */
    fun onViewCreated(savedInstanceState: Bundle?) {
        // Each call puts a fresh counter into the shared model and replaces any earlier one for
        // this section; the handlers below use it.
        model.sectionViews[section] = PageCounter(true)
        sectionContainer.init()
        recyclerView.addOnScrollListener(AdScrollListener(this))

        // Each return of the app to the foreground requests ads again.
        disposables += ActivityLifecycleTracker.getMessages()
                .filter { it is ActivityLifecycleTracker.Message.FOREGROUNDED }
                .doOnNext { loadSection() }
                .autoDispose(recyclerView)
                .subscribe()

        // Counter events for this section record the visible rows again, but only while the page
        // is active.
        disposables += PageCounter.events()
                .filter { it.section == section }
                .doOnNext {
                    if (flipped) {
                        updateShownItems(adapter.getVisibleItems())
                    }
                }
                .autoDispose(recyclerView)
                .subscribe()

        // Item events are handled on the main thread. An error is logged, and by Rx rules it ends
        // the stream. This stream is tied to rootView, while the two above are tied to
        // recyclerView.
        disposables += section.itemEventBus.events()
                .observeOnMain()
                .doOnNext { handleSectionEvent(it) }
                .doOnError { Log.e(FlipLogger.tag, "Error during section item event processing", it) }
                .autoDispose(rootView)
                .subscribeWith(ObserverAdapter())

        // Restore the saved position if there is one (or the section is synthetic), else load the section
        val restorePositions = model.restorePositions
        val restoredPositionId = restorePositions[section]
        // A saved item id, or a synthetic section with a possibly null id, is restored from the
        // section's existing items; otherwise a non-forced refresh loads the section.
        if (restoredPositionId != null || section.isSynthetic) {
            if (logFlag.isEnabled) {
                Log.d(if (logFlag === FlipLogger.main) FlipLogger.tag else "${FlipLogger.tag}: ${logFlag.name}",
                        "[${section.displayTitle}] try restore position at item: $restoredPositionId")
            }

            disposables += section.getExistingItems()
                    .observeOnMain()
                    .doOnNext(PositionRestorer(this, restoredPositionId))
                    .autoDispose(rootView)
                    .subscribeWith(ObserverAdapter())
        } else {
            swipeRefresh.isRefreshing = FeedUpdater.refreshSection(section, false)
        }
    }

    internal fun handleSectionEvent(event: SectionItemEvent) {
        if (event is SectionItemEvent.FetchStarted) {
            fetchStarted = true

            // A new fetch that is not a refresh empties the list, discards unseen ads up to the
            // old last visible row, clears that index and resets the floating views and ad
            // placement, so ads are placed again.
            if (!event.isRefresh) {
                adapter.clear()
                sectionLoader.discardUnseenAds(lastVisibleIndex)
                lastVisibleIndex = RecyclerView.NO_POSITION

                sectionContainer.floatingViewCoordinator.reset()
                sectionLoader.reset()
            }
        } else if (event is SectionItemEvent.MetadataProcessed) {
            if (section.isMagazine) {
                section.loadContributors()
            }
            (headerView as? PackageActionBar)?.setSection(section)
        } else if (event is SectionItemEvent.NewItem) {
            // Items come in only after FetchStarted; items that toValidItem can't convert are
            // dropped.
            if (fetchStarted) {
                val item = event.item.toValidItem()
                if (item != null) {
                    adapter.addItems(item, section)
                }
            } else {
                // No FetchStarted event yet, only show the refresh indicator
                swipeRefresh.isRefreshing = true
            }
        } else if (event is SectionItemEvent.FetchEnded) {
            swipeRefresh.isRefreshing = false
            if (!fetchStarted) {
                // No FetchStarted event was received, so add all items of the section now
                for (item in section.items) {
                    val validItem = item.toValidItem()
                    if (validItem != null) {
                        adapter.addItems(validItem, section)
                    }
                }
            }

            // Open a preselected first item right away
            val firstItem = section.items.firstOrNull()?.toValidItem()
            // Handled once per model: a preselected first item opens as position 0 with no
            // transition animation. If it is the only item and is local-only, this activity
            // closes, leaving only the opened item.
            if (firstItem != null && firstItem.legacyItem.preselected && !model.isPreselectHandled) {
                model.isPreselectHandled = true

                handleLayoutItemClick(firstItem, section, 0, activity, true, null, model.navFromState)
                activity.overridePendingTransition(0, 0)
                if (section.items.size == 1 && section.isLocalOnlyItem) {
                    activity.finish()
                }
            }

            // Added once all items of the fetch are in the adapter.
            if (section.showsPackageActions) {
                adapter.addPackageActions()
            }

            if (flipped) {
                updateShownItems(adapter.getVisibleItems())
            }
            saveItems(adapter.getItemsAhead(5))
        } else if (event is SectionItemEvent.Error) {
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Hands the legacy items of the given content items to the activity fetcher.
     */
    private fun saveItems(pkgItems: List<PackageItem>) {
        // Only content rows carry a legacy item; these are keyed by activity id for the fetcher.
        val statusItems: Map<String, FeedItem> = ActivityCommentaryCache.mapByActivityId(pkgItems.filterIsInstance<ValidItemBase<*>>().map { it.item.legacyItem }, false)
        FlipboardManager.instance.activityFetcher.fetch(statusItems)
    }

    /**
     * Every visible content row is reported as displayed on each call, but only rows missing from
     * the previous snapshot count as newly viewed. For example, previous [A, B] and now [B, C, D]
     * adds 2. A visible FeedActionsItem marks the end as reached. The snapshot is then replaced by
     * all visible rows.
     */
    internal fun updateShownItems(visibleItems: List<PackageItem>) {
        var newVisibleCount = 0
        for (item in visibleItems) {
            when (item) {
                is ValidItemBase<*> -> {
                    model.sectionViews[section]?.onItemDisplayed(section, item.item.legacyItem, model.navFromState)
                    if (!shownItems.contains(item)) {
                        newVisibleCount++
                    }

                }
                is FeedActionsItem -> model.sectionViews[section]?.setReachedEnd(true)
                else -> Unit
            }

        }

        model.sectionViews[section]?.addViewedItems(newVisibleCount)

        shownItems.clear()
        shownItems.addAll(visibleItems)
    }

    override fun setActive(flipped: Boolean, animated: Boolean) {
        // A call that doesn't change the state does nothing, so enter and exit tracking fire once
        // per change.
        if (this.flipped != flipped) {
            this.flipped = flipped

            FlipUtil.applyFlipState(rootView, flipped)

            if (flipped) {
                onFlipIn()
            } else {
                setNavFromBackgroundOrRestore()
            }
        }
    }

    /**
     * Content rows give their legacy item and cover rows give their cover item; any other row is
     * skipped.
     */
    override fun getCurrentItems(): List<FeedItem> {
        return adapter.getVisibleItems()
                .mapNotNull { item ->
                    when (item) {
                        is ValidItemBase<*> -> item.item.legacyItem
                        is CoverPackageItem -> item.coverItem.legacyItem
                        is SectionCoverPackageItem -> item.coverItem.legacyItem
                        else -> null
                    }
                }
    }

    override fun getGroups(): List<Group>? = groups

    /**
     * Reloads the section from the feed, showing the refresh indicator while it loads.
     */
    fun refresh() {
        swipeRefresh.isRefreshing = FeedUpdater.refreshSection(section, true)
    }

    override fun saveState(): Bundle? = null

    override fun scrollToFirstPage() {
        // recyclerView.scrollToPosition(10) is only called when the first visible index is past 10.
        // The smooth scroll is posted so it runs after that call has been handled.
        if (firstVisibleIndex > 10) {
            recyclerView.scrollToPosition(10)
        }

        recyclerView.post { recyclerView.smoothScrollToPosition(0) }
    }

    /**
     * Counts partly visible rows, unlike the completely-visible positions stored in the fields.
     */
    override fun isAtStart(): Boolean = layoutManager.findFirstVisibleItemPosition() == 0

    /**
     * The index counts only content rows and ad rows, so it can differ from the adapter position.
     * For example, rows [cover, item, ad] give 1 for the ad. Holders are matched with ==, and the
     * result is -1 when none matches.
     */
    internal fun indexOfAdHolder(adHolder: AdHolder): Int {
        adapter
                .getItemsCopy()
                .filter { it is ValidItemBase<*> || it is AdHolderItem<*> }
                .forEachIndexed { index, item ->
                    if ((item as? AdHolderItem<*>)?.adHolder == adHolder) {
                        return index
                    }
                }
        return -1
    }

    /**
     * Ad lifecycle callbacks from the feed rows; the adapter receives adEventHandler as its
     * implementation.
     */
    interface AdEventHandler {
        fun onAdImpression(item: Ad)

        fun onAdClicked(item: Ad, grid: View)

        fun onAdHidden(item: Ad)

        fun onAdReported(item: Ad)

        /** A video ad started playing. */
        fun onAdLoaded(item: Ad)

        /** A video ad stopped playing. */
        fun onAdDismissed(item: Ad)
    }

    /**
     * What the rows of the package feed ask the section to do; [AdActionHandler] does it.
     */
    interface ActionHandler {
        fun onItemTapped(item: ValidItem<FeedItem>, itemView: View)

        fun onAuthorSectionLinkClicked(link: ValidSectionLink)

        fun onLoadMore()

        fun onOpenFeedClicked()

        fun onCommentsClicked()

        fun onSectionLinkClicked(link: ValidSectionLink)

        fun onAudioItemClicked(audioItem: AudioItem<FeedItem>)

        fun onItemClicked(item: FeedItem, overflowButton: View, itemView: View)

        fun onUrlClicked(metricType: String)

        fun onFlipClicked()

        /**
         * These two defaults forward to the on- methods, so implementers only provide those.
         */
        fun onClickLink(link: ValidSectionLink) = onSectionLinkClicked(link)

        fun loadMore() = onLoadMore()
    }

    /**
     * State kept outside the view and shared by section views, keyed by section: saved item ids,
     * restore flags and page counters.
     */
    interface SectionViewModel {
        var isPreselectHandled: Boolean

        val restorePositions: MutableMap<Section, String>
        val restoreFlags: MutableMap<Section, Boolean>
        val sectionViews: MutableMap<Section, PageCounter>
        val navFromState: String
    }
}
