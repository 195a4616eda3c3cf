/*
 * Builds and drives the home carousel screen by inflating its layout and connecting a paging view
 * to a HomeCarouselAdapter. It also subscribes to account, group-magazine, favorites and lifecycle
 * event streams, each bound to the activity. At construction it restores the last section id and
 * presenter page from a saved Bundle when that Bundle is recent enough, then posts a load of
 * favorites that opens a section. Board creation, activity results and newly added sections all
 * finish by moving the pager, usually with an instant jump to the last position followed by an
 * animated scroll. A scroll lock, set at start when getOnboardingState() returns 2, turns off
 * swiping and makes back presses go unconsumed.
 */
package flipboard.gui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import flipboard.app.R
import app.ui.ActivityLifecycleTracker
import flipboard.toolbox.rx.ObserverAdapter as EventSubscriber
import app.ui.inverseLerp
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardsRecyclerView
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.HomeCarouselAdapter
import flipboard.gui.board.MagazineActions
import flipboard.gui.board.SlidingTitleLayout
import flipboard.gui.dialog.LoadingDialog
import flipboard.gui.section.Group
import flipboard.io.FavoriteSections
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.model.TopicInfo
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.LoginManager
import flipboard.util.bindToActivity
import flipboard.util.getOnboardingState
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

/**
 * Implements ContentHost, so setMessage and reset mark entering and leaving the carousel.
 */
class HomeCarouselController(
  activity: FlipboardActivity,
  model: HomeCarouselActivity.HomeViewModel,
  bundle: Bundle?
) : ContentHost {
    internal val activity: FlipboardActivity
    @SuppressLint("InflateParams")
    internal val contentView: View
    internal val viewPager: HomeCarouselViewPager
    internal val headerWrapper: View
    private val titleLayout: SlidingTitleLayout
    private val editHomeButton: View
    internal val adapter: HomeCarouselAdapter
    /**
     * Runs at most once through runPendingAction, which clears it; null means nothing is queued.
     */
    internal var pendingAction: (() -> Unit)? = null
    /**
     * True means swiping is off, handleBackPressed declines every back press, and scrollToHome is
     * allowed to scroll.
     */
    internal var scrollLocked = false
    internal var headerShown = false
    /**
     * Read and cleared by showNewlyAddedSection, so each value produces one scroll.
     */
    internal var newlyAddedSection: NewlyAddedSection? = null
    internal var ready = false
    /**
     * Guards setMessage and reset so the enter event and page activation happen once per entry.
     */
    private var entered = false
    internal var isPagerActive = false

    /**
     * remoteId locates the page to scroll to, and canPersonalize is passed on to
     * CoverSelectionAction.
     */
    data class NewlyAddedSection(val remoteId: String, val canPersonalize: Boolean)

    init {
        this.activity = activity
        this.contentView =
            LayoutInflater.from(activity).inflate(R.layout.home_carousel, null)
        this.viewPager =
            contentView.findViewById<View>(R.id.home_carousel_viewpager) as HomeCarouselViewPager
        this.headerWrapper = contentView.findViewById(R.id.home_carousel_header_wrapper)
        this.titleLayout =
            contentView.findViewById<View>(R.id.home_carousel_title_slider) as SlidingTitleLayout
        this.editHomeButton = contentView.findViewById(R.id.home_carousel_header_edit_home)

        // Saved state is only restored while it is recent enough
        var savedSectionId: String? = null
        /**
         * Pairs an adapter page position with that page's saved Bundle; the adapter receives it as
         * its pending restore.
         */
        var presenterState: Pair<Int, Bundle>? = null
        if (bundle != null) {
            val then = bundle.getLong("saved_section_id_timestamp")
            // The age is measured on the elapsedRealtime clock in milliseconds. For example, a 600
            // s maximum allows 600000 ms, so a Bundle saved 700000 ms earlier is ignored and the
            // carousel opens with defaults.
            if (SystemClock.elapsedRealtime() - then < ConfigStore.getConfig()
                    .getMaxStateRestoreAgeSeconds() * 1000
            ) {
                savedSectionId = bundle.getString("saved_section_id")
                val presenterBundle = bundle.getBundle("section_presenter")
                if (presenterBundle != null) {
                    // The page number is read only when a presenter bundle exists, because
                    // saveState writes the two together.
                    val presenterPage = bundle.getInt("section_presenter_page")
                    presenterState = Pair(presenterPage, presenterBundle)
                }
            }
        }

        /**
         * The BooleanRef is a mutable flag that starts true and is handed to TopicDiscoveryAction,
         * so it can be changed after construction.
         */
        val canPersonalize = Ref.BooleanRef()
        canPersonalize.element = true
        this.adapter = HomeCarouselAdapter(
            activity,
            model,
            viewPager,
            titleLayout,
            ScrollPositionReference(this),
            TopicSelectedHandler(this),
            TopicDiscoveryAction(this, canPersonalize)
        )
        this.adapter.setPendingRestore(presenterState)
        viewPager.setAdapter(this.adapter)
        viewPager.setPageMargin(activity.resources.getDimensionPixelOffset(R.dimen.item_space))
        viewPager.setPageMarginDrawable(R.color.white)
        editHomeButton.setOnClickListener(EditHomeClickListener(this))

        /**
         * Posting defers the first section load until after the constructor has returned and the
         * view's message queue processes it.
         */
        contentView.post(RefreshSectionRunnable(this, model, savedSectionId))

        val user = FlipboardManager.instance.user
        /**
         * Every subscription here goes through bindToActivity, which ties it to this activity.
         */
        user.accountChanges.events().bindToActivity(activity)
            .subscribe(ItemActionEventHandler(this, user))

        val flowable = user.userEventBus.eventsFor(User.Message.GROUP_MAGAZINE_CREATED)
        flowable.bindToActivity(activity)
            .observeOnMainThread()
            .doOnNext(UserEventConsumer(this))
            .subscribe()

        FavoriteSections.getUserDataEvents().events().bindToActivity(activity)
            .subscribe(FavoriteEventConsumer(this))

        /**
         * The carousel starts scroll-locked when the onboarding state is 2.
         */
        if (getOnboardingState() == 2) {
            setScrollLockedInternal(true)
        }

        /**
         * lastRefreshTime lives in the companion, so one favorites sync every 900000 ms (15
         * minutes) is shared by all controllers, and only signed-in users trigger it. For example,
         * with a last sync at 0 and now at 1000000, the sync runs and now becomes the new mark.
         */
        val now = SystemClock.elapsedRealtime()
        if (now - lastRefreshTime > 900000 && FlipboardManager.instance.user
                .isSignedIn()
        ) {
            FavoriteSections.getInstance().syncFavorites()
            lastRefreshTime = now
        }

        viewPager.addOnPageChangeListener(CarouselPageChangeListener(this, model))

        /**
         * Lifecycle messages pass SameMessageFilter before ForegroundMessageHandler sees them.
         */
        ActivityLifecycleTracker.getMessages()
            .filter(SameMessageFilter(this))
            .doOnNext(ForegroundMessageHandler(this))
            .bindToActivity(activity)
            .subscribe()
    }

    override fun getView(): View {
        return contentView
    }

    /**
     * The field is cleared before scrolling so the section is shown only once. The pager jumps
     * instantly to the last position, animates over 1500 ms to the section's page, then runs
     * CoverSelectionAction. If the pager is already on that page, the action runs immediately.
     */
    internal fun showNewlyAddedSection() {
        val newSection = newlyAddedSection
        if (newSection != null) {
            val remoteId = newSection.remoteId
            val canPersonalize = newSection.canPersonalize
            newlyAddedSection = null
            val lastPosition = adapter.getLastPosition()
            viewPager.setCurrentItem(lastPosition, false)
            viewPager.scrollToPage(
                adapter.findPagePosition(remoteId),
                1500,
                callback = CoverSelectionAction(this, canPersonalize)
            )
        }
    }

    /**
     * Returns the adapter's name for the pager's current item, which may be null.
     */
    fun getCurrentRemoteId(): String? {
        return adapter.getPageName(viewPager.getCurrentItem())
    }

    fun getCurrentSection(): Section? {
        return adapter.getSectionAt(viewPager.getCurrentItem())
    }

    /**
     * Returns true when the back press was consumed. An inactive current page handles it first;
     * otherwise the pager returns to page 0. It returns false when scroll-locked, or when already
     * on page 0 with an active page.
     */
    fun handleBackPressed(): Boolean {
        if (scrollLocked) {
            return false
        }
        val page = adapter.getPageAt(adapter.getCurrentPosition())
        if (page != null && !page.isActive()) {
            page.handleBack()
            return true
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0)
            return true
        }
        return false
    }

    /**
     * The field is cleared after the action runs, so any action that queues a new pendingAction
     * has it discarded.
     */
    fun runPendingAction() {
        pendingAction?.invoke()
        pendingAction = null
    }

    fun getGroups(): List<Group> {
        return adapter.getCurrentGroups()
    }

    fun getAdapter(): HomeCarouselAdapter {
        return adapter
    }

    fun getFeedItems(): List<FeedItem> {
        return adapter.getCurrentFeedItems()
    }

    /**
     * Keeps the flag and the pager's swipe setting in agreement; all lock changes should go
     * through here.
     */
    internal fun setScrollLockedInternal(locked: Boolean) {
        scrollLocked = locked
        viewPager.setScrollEnabled(!locked)
    }

    /**
     * str becomes the analytics "source". Only the first call after construction or reset logs
     * home_carousel_enter and activates the current page; later calls do nothing.
     */
    override fun setMessage(str: String?) {
        if (!entered) {
            entered = true
            val firebaseAnalytics = FlipboardManager.instance.firebaseAnalytics2
            val bundle = Bundle()
            bundle.putString("source", str)
            firebaseAnalytics.logEvent("home_carousel_enter", bundle)

            val page = adapter.getPageAt(adapter.getCurrentPosition())
            page?.setActive(true, false)
        }
    }

    /**
     * Deactivates the current page and rearms setMessage. It has no effect unless the carousel was
     * entered.
     */
    override fun reset() {
        if (entered) {
            entered = false
            val page = adapter.getPageAt(adapter.getCurrentPosition())
            page?.setActive(false, false)
        }
    }

    /**
     * Writes the keys the constructor reads back, with an elapsedRealtime timestamp for the age
     * check. The section id may be null. Presenter state is saved only when the adapter has a
     * current page.
     */
    fun saveState(outState: Bundle) {
        val sectionId = getCurrentSection()
        outState.putString("saved_section_id", sectionId?.getRemoteId())
        outState.putLong("saved_section_id_timestamp", SystemClock.elapsedRealtime())
        if (adapter.getCurrentPage() != null) {
            val page = adapter.getPageAt(adapter.getCurrentPosition())
            if (page != null) {
                outState.putBundle("section_presenter", page.saveState())
                outState.putInt("section_presenter_page", adapter.getCurrentPosition())
            }
        }
    }

    /**
     * Responds only to request 1338 with resultCode -1 (Activity.RESULT_OK) and non-null data;
     * every other result is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1338 && resultCode == -1 && data != null) {
            val magazineId = data.getStringExtra("magazine_id")
            val addToHome = data.getBooleanExtra("add_to_home", false)
            val wasGroup = data.getBooleanExtra("magazine_was_group", false)

            // Jumps to the last position, then animates over 1500 ms to the magazine's page.
            if (addToHome) {
                val lastPosition = adapter.getLastPosition()
                viewPager.setCurrentItem(lastPosition, false)
                viewPager.scrollToPage(adapter.findPagePosition(magazineId), 1500)
            }

            // Uses the first user magazine whose remoteid matches; when none matches, nothing is
            // shared.
            if (wasGroup) {
                var magazine: Magazine? = null
                val magazines = FlipboardManager.instance.user.magazines
                val iterator = magazines.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.remoteid == magazineId) {
                        magazine = item
                        break
                    }
                }
                if (magazine != null) {
                    MagazineActions.shareMagazineUrl(magazine, activity, null, "magazine_create")
                }
            }
        }
    }

    /**
     * "section" opens the model's target section. "create_board" jumps to the last position and
     * loads with a null id. Any other title opens the saved id, or "auth/flipboard/coverstories"
     * when there is none.
     */
    internal fun openHomeSectionInternal(model: HomeCarouselActivity.HomeViewModel, sectionId: String?) {
        val sectionToOpen = when (model.getTargetTitle()) {
            "section" -> model.getTargetSectionId()
            "create_board" -> {
                val creatorIndex = adapter.getLastPosition()
                viewPager.setCurrentItem(creatorIndex, false)
                null
            }
            else -> sectionId ?: "auth/flipboard/coverstories"
        }
        loadSection(sectionToOpen)
    }

    /**
     * Favorites are fetched on the IO scheduler and delivered on the main thread to
     * SectionsConsumer together with the section id and callback. Errors are only logged.
     * CarouselAutoScroll runs in doFinally, so it runs after both success and failure.
     */
    internal fun loadSection(sectionId: String? = null, callback: (() -> Unit)? = null) {
        FavoriteSections.fetchFavorites().subscribeOnIo().observeOnMainThread()
            .doOnNext(SectionsConsumer(this, sectionId, callback))
            .doOnError(ErrorLogConsumer.instance)
            .doFinally(CarouselAutoScroll(this))
            .subscribe(EventSubscriber())
    }

    /**
     * An account that is still pending gets a create-account prompt whose continue button runs
     * CreateBoardCallback for this topic; no board is created on that call.
     */
    internal fun createBoard(topicInfo: TopicInfo) {
        if (LoginManager.hasPendingAccount()) {
            UsageEventTracker.getInstance().trackEvent(
                UsageEvent.EventDataType.create_account,
                UsageEvent.MethodEventData.anonymous_user
            )
            val dialog = ActionDialog.createFromResources(
                activity,
                R.string.create_account_prompt_title,
                R.string.create_account_prompt_smart_magazines
            )
            dialog.setPrimaryAction(R.string.continue_button, CreateBoardCallback(this, topicInfo))
            dialog.setSecondaryAction(R.string.not_now_button)
            dialog.show()
            return
        }

        // Custom boards open the magazine type dialog and make no network request.
        if (topicInfo is BoardsRecyclerView.CustomBoardInfo) {
            MagazineActions.showMagazineTypeDialog(activity, true, "home_carousel", topicInfo.remoteid)
        } else {
            // The loading dialog stays up until PresenterRunnable runs in doFinally, on success or
            // error.
            val loadingDialog = LoadingDialog()
            loadingDialog.setMessage(R.string.loading)
            loadingDialog.show(activity, "creating_board")

            // Topics create a board over the network and map the response to a Section. Other
            // topics are wrapped locally as a "board" Section without a network call.
            val coversObs =
                if (topicInfo.isTopic()) {
                    FlipboardManager.instance.flapClient.flapNetwork.createBoard(
                        topicInfo.title,
                        topicInfo.remoteid,
                        listOf(topicInfo.remoteid)
                    )
                        .map(BoardsResponseToSection)
                        .doOnNext(BoardAddedConsumer)
                        .doOnError(TopicBoardErrorConsumer)
                } else {
                    Observable.just(
                        Section(
                            topicInfo.remoteid,
                            "board",
                            topicInfo.title,
                            topicInfo.service,
                            null,
                            false
                        )
                    )
                }

            // subscribeOnIo moves the upstream, including the board request, off the main thread.
            // TopicBoardCreator continues from the Section, and the result is observed on the main
            // thread.
            coversObs.subscribeOnIo()
                .flatMap(TopicBoardCreator(this, topicInfo))
                .observeOnMainThread()
                .doFinally(PresenterRunnable(loadingDialog))
                .doOnError(TopicBoardErrorHandler(this, topicInfo))
                .subscribe(EventSubscriber())
        }
    }

    /**
     * Does nothing unless scroll-locked. Otherwise it animates to the last position over 1500 ms
     * after the given delay, then runs AddMagazineEducationAction.
     */
    internal fun scrollToHome(delay: Long = 0L) {
        if (scrollLocked) {
            viewPager.scrollToPage(
                adapter.getLastPosition(),
                1500,
                delay,
                AddMagazineEducationAction(this)
            )
        }
    }

    /**
     * The button's alpha is derived from inverseLerp over the range 0 to 0.8. At 0.8 or more the
     * button is hidden; for example, f = 0.9 gives INVISIBLE.
     */
    internal fun updateHeaderAlpha(f: Float) {
        editHomeButton.setAlpha(1.0f - inverseLerp(f, 0.0f, 0.8f))
        editHomeButton.setVisibility(if (f >= 0.8f) View.INVISIBLE else View.VISIBLE)
    }

    companion object {
        /**
         * The elapsedRealtime value of the last favorites sync, shared across the process; 0 means
         * no sync yet.
         */
        private var lastRefreshTime = 0L
    }
}
