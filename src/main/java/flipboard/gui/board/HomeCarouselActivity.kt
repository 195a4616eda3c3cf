/*
 * Hosts the home carousel. onCreate sends a user who still needs onboarding to login or first
 * launch and finishes. Otherwise it seeds the shared HomeViewModel once from intent extras, builds
 * a HomeCarouselController and a BottomNavUi over that model, and shows the bottom nav's content.
 * Most FlipboardActivity overrides hand off to those two presenters. createIntent encodes an
 * Action as target, section id and page index extras, which onCreate and onNewIntent read back. A
 * static performance trace runs from onCreate until attributeAndStopTrace ends it.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.arch.lifecycle.ViewModelProviders
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import flipboard.activities.AccountLoginActivity
import flipboard.activities.DefaultSectionActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardViewModel
import flipboard.gui.BottomNavUi
import flipboard.gui.HomeCarouselController
import flipboard.gui.notifications.NotificationsView.NotificationsViewModel
import flipboard.gui.personal.TocView
import flipboard.gui.personal.TocView.TocViewModel
import flipboard.gui.section.PageCounter
import flipboard.gui.section.Group
import flipboard.model.FeedItem
import flipboard.service.AlertManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SharedPrefsProvider
import flipboard.util.IntentFactory
import app.packageitem.PackageSectionView.SectionViewModel
import app.terms.TermsOfUse
import app.ui.getIntExtraAndRemove
import app.ui.getStringExtraAndRemove
import app.usage.UsageEventTracker

class HomeCarouselActivity : FlipboardActivity() {

    // Initialized in onCreate
    private lateinit var homeCarouselPresenter: HomeCarouselController
    /**
     * Stays unassigned when onCreate returns early for onboarding, so onDestroy and onNewIntent
     * check isInitialized before using it.
     */
    internal lateinit var bottomNavUiPresenter: BottomNavUi

    /**
     * Lazy and taken from ViewModelProviders, so the same model is returned across configuration
     * changes of this activity. This is what lets initialize skip the intent extras on
     * re-creation.
     */
    private val model: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun getGroups(): List<Group> = homeCarouselPresenter.getGroups()

    override fun getFeedItems(): List<FeedItem> = bottomNavUiPresenter.getItems()

    override fun getScreenName(): String = bottomNavUiPresenter.pageName

    override fun getSection(): Section = bottomNavUiPresenter.section

    override fun createViewModel(): HomeViewModel = model

    override fun navigateBack() = onBackPressed()

    override fun onActivityReady() {
        super.onActivityReady()
        homeCarouselPresenter.runPendingAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeCarouselPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(bundle: Bundle?) {
        // Started before super.onCreate so the trace covers it. The field is static, so a second
        // onCreate replaces any trace that was not yet stopped.
        timeToHomeTrace = FirebasePerformance.startTrace("Time to home feed content")
        super.onCreate(bundle)
        val navFrom = intent.getStringExtra("flipboard_nav_from")

        if (FlipboardManager.instance.needsOnboarding()) {
            if (FlipboardManager.instance.shouldShowLogin()) {
                AccountLoginActivity.start(this, false, false, navFrom, DefaultSectionActivity())
            } else {
                // Set before first launch starts, and only on the branch that does not show login.
                SharedPrefsProvider.getSharedPreferences().edit().putBoolean("show_firstlaunch_smartlink_message", true).apply()
                val firstLaunchIntent = IntentFactory.createFirstLaunchIntent(this)
                firstLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // Copies this intent's extras (targets, page index, nav-from) onto the first
                // launch intent.
                firstLaunchIntent.putExtras(intent)
                startActivity(firstLaunchIntent)
            }
            // Both onboarding branches finish and return, so neither presenter is built.
            finish()
            return
        } else {
            setBottomSheetEnabled(true)
        }

        // The block runs only on the model's first initialize. Extras therefore seed the selection
        // once and are not applied again after rotation.
        model.initialize {
            it.setTargetTitle(intent.getStringExtraAndRemove("extra_home_carousel_target"))
            it.setTargetSectionId(intent.getStringExtraAndRemove("extra_home_carousel_target_section_id"))
            // Uses the current selectedIndex as the default, so a missing extra keeps the previous
            // value (0 on a new model).
            it.selectedIndex = intent.getIntExtraAndRemove("extra_target_page_index", it.selectedIndex)
        }

        // The controller must exist first because BottomNavUi takes it as a dependency.
        homeCarouselPresenter = HomeCarouselController(this, model, bundle)
        bottomNavUiPresenter = BottomNavUi(this, model, homeCarouselPresenter)

        setContentView(bottomNavUiPresenter.getContentView())
        autoRotate = false

        addOnBackPressedListener(CarouselBackPressListener(this))

        val launchFrom = intent.getStringExtraAndRemove("launch_from")
        // Only a widget launch is tracked, and it uses the same section id as Action.CoverStories.
        if (launchFrom == "widget") {
            UsageEventTracker.trackLaunch(intent, "auth/flipboard/coverstories", null, null)
        }

        val user = FlipboardManager.instance.user

        // Asks the user object, given the current time in milliseconds, whether a refresh is due.
        if (user.shouldUpdate(System.currentTimeMillis())) {
            user.update(null)
        }

        TermsOfUse.showIfNeeded(this, "home_carousel")
    }

    override fun onDestroy() {
        // Guards the early onboarding return, where the presenter was never assigned.
        if (this::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.destroy()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Defaults to 0, so a new intent without the extra selects the first page.
        val targetPageIndex = intent.getIntExtraAndRemove("extra_target_page_index", 0)
        if (this::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.selectPage(targetPageIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        AlertManager.checkPromptsOnLaunch(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        homeCarouselPresenter.saveState(outState)
    }

    /**
     * CoverStories is a ShowSection with a fixed id, so createIntent's ShowSection branch also
     * handles it.
     */
    sealed class Action {
        open class ShowSection(val sectionId: String) : Action()
        class CoverStories : ShowSection("auth/flipboard/coverstories")

        class Notifications : Action()
        class CreateBoard : Action()
        class Profile : Action()
        class Toc : Action()
    }

    /**
     * A single model serves section, TOC and notification views. It holds their per-section
     * restore positions, flags and page counters, plus sort, filter and search state.
     */
    class HomeViewModel : FlipboardViewModel(), SectionViewModel, TocViewModel,
        NotificationsViewModel {
        private var initialized = false
        override var isPreselectHandled = false

        override var currentTab: Int = 0

        override val restorePositions = mutableMapOf<Section, String>()

        override val restoreFlags = mutableMapOf<Section, Boolean>()

        override val sectionViews = mutableMapOf<Section, PageCounter>()

        override val navFromState: String = "home_carousel"

        override var searchText: CharSequence = ""

        override var sortOrder: TocView.SortOrder = TocView.SortOrder.USER_DEFINED

        override var filterCategory: TocView.FilterCategory = TocView.FilterCategory.ALL

        private var targetTitle: String? = null

        private var targetSectionId: String? = null

        fun getTargetTitle(): String? = targetTitle

        fun setTargetTitle(title: String?) {
            targetTitle = title
        }

        fun getTargetSectionId(): String? = targetSectionId

        fun setTargetSectionId(sectionId: String?) {
            targetSectionId = sectionId
        }

        /**
         * Page to select in the bottom navigation; onCreate seeds it from the
         * extra_target_page_index extra.
         */
        var selectedIndex = 0

        override var isReorderEnabled: Boolean = false

        // Runs the given block only on the first call
        fun initialize(initialization: (HomeViewModel) -> Unit) {
            if (!initialized) {
                initialized = true
                initialization(this)
            }
        }
    }

    companion object {
        // Performance trace for the time to home feed content.
        private var timeToHomeTrace: Trace? = null

        /**
         * Synchronized on the companion. The trace is attributed and stopped at most once because
         * the field is nulled afterwards, and any later call does nothing.
         */
        @Synchronized
        fun attributeAndStopTrace(addAttributes: (Trace) -> Unit) {
            timeToHomeTrace?.let {
                addAttributes(it)
                it.stop()
            }
            timeToHomeTrace = null
        }

        /** The same as [attributeAndStopTrace]: the home's first content ends the time-to-home trace. */
        fun setTimeToHomeTrace(addAttributes: (Trace) -> Unit) = attributeAndStopTrace(addAttributes)

        @JvmStatic
        fun createIntent(context: Context, navFrom: String, action: Action? = null): Intent {
            val homeCarouselIntent = Intent(context, HomeCarouselActivity::class.java)
            homeCarouselIntent.putExtra("flipboard_nav_from", navFrom)
            homeCarouselIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val targetString = when (action) {
                is Action.CreateBoard -> "create_board"
                is Action.ShowSection -> {
                    homeCarouselIntent.putExtra("extra_home_carousel_target_section_id", action.sectionId)
                    "section"
                }
                else -> null
            }
            // Always written, even when null, so every intent built here carries the key.
            homeCarouselIntent.putExtra("extra_home_carousel_target", targetString)

            homeCarouselIntent.putExtra("extra_target_page_index", when (action) {
                is Action.Toc -> 1
                is Action.Notifications -> 3
                is Action.Profile -> 4
                else -> 0
            })
            return homeCarouselIntent
        }
    }
}
