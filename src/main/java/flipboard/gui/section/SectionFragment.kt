/*
 * Hosts one section as a flippable page. It resolves the section id from its arguments and builds
 * a presenter from the user's own section or, failing that, from fetched favorites. If the id is
 * missing or no section is found, it finishes the activity. The presenter must exist before
 * onCreateView, which otherwise returns null, and the lifecycle callbacks activate, deactivate,
 * save and destroy it. On non-desktop devices, the flip view is wrapped in a pull-to-refresh
 * layout that receives the section's item events.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.util.events.EventObserver
import app.ui.observeOnMainThread
import flipboard.activities.FlipPageFragment
import flipboard.activities.LifecycleFragment2.ArgumentBoolean
import flipboard.activities.LifecycleFragment2.ArgumentString
import flipboard.flip.FlipView
import flipboard.gui.PullToRefreshLayout
import flipboard.gui.board.RefreshingConsumer
import flipboard.io.FavoriteSections
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.util.bindToComponent
import flipboard.util.bindToView

class SectionFragment : FlipPageFragment() {
    val navFrom: String? by ArgumentString("nav_from")
    val sectionId: String? by ArgumentString("sid")
    private val showToolbar: Boolean by ArgumentBoolean("show_toolbar")
    private val launchedFromOtherApp: Boolean by ArgumentBoolean("extra_launched_from_samsung")
    /**
     * This stays null until a section is resolved, and onCreateView returns null without it.
     */
    private var section: Section? = null
    var presenter: SectionPresenter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = this.sectionId
        // Without an id there is nothing to show, so the hosting activity is finished.
        if (sectionId == null) {
            activityOrNull?.finish()
            return
        }
        val localSection = FlipboardManager.instance.user.findSectionById(sectionId)
        if (localSection != null) {
            createPresenter(localSection)
            section = localSection
        } else {
            // This is the fallback for sections the user does not hold locally. The first favorite
            // with the same remote id is used, and a missing match or a fetch error finishes the
            // activity. The presenter is set only when the asynchronous result arrives.
            FavoriteSections.fetchFavorites().observeOnMainThread()
                .bindToComponent(this)
                .doOnNext { sections: List<Section> ->
                    val matchingSection = sections.firstOrNull { section: Section ->
                        section.isSameRemoteId(sectionId)
                    }
                    if (matchingSection != null) {
                        createPresenter(matchingSection)
                        section = matchingSection
                    } else {
                        activityOrNull?.finish()
                    }
                }
                .doOnError {
                    activityOrNull?.finish()
                }
                .subscribe(EventObserver())
        }
        // Magazine- and board-removal messages are passed to UserEventFinisher on the main thread
        // for as long as this fragment is alive.
        FlipboardManager.instance.user.messages.eventsFor(
            User.Message.MAGAZINE_REMOVED,
            User.Message.BOARD_REMOVED
        )
            .bindToComponent(this)
            .observeOnMainThread()
            .doOnNext(UserEventFinisher(this))
            .subscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The state is stored under the same key that onCreateView reads back when binding
        // content.
        outState.putBundle("section_presenter", presenter?.saveState())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    override fun onPause() {
        // The presenter is deactivated before the base pause runs, which mirrors onResume, where
        // it is activated after the base resume.
        presenter?.setActive(false, true)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.setActive(true, true)
    }

    private fun createPresenter(localSection: Section) {
        // The navigation origin falls back to "unknown". The tablet layout is used only on tablets
        // whose section is not excluded from it. The final lambda lets the presenter get the
        // activity later, which may be null.
        val presenter = SectionPresenter(
            navFrom ?: "unknown",
            showToolbar,
            localSection,
            true,
            FlipboardManager.instance.isTablet && !localSection.isExcludedFromTabletLayout(),
            launchedFromOtherApp,
            false,
            false,
            true
        ) { activityOrNull }
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val presenter = this.presenter ?: return null
        val section = section ?: return null
        if (container == null) {
            return null
        }
        // This passes the bundle saved by onSaveInstanceState, or null when none was saved.
        presenter.bindContent(savedInstanceState?.getBundle("section_presenter"))
        val flipView = presenter.flipView
        flipView.id = R.id.section_flip_view
        // Tablets flip horizontally and other devices flip vertically, unless the tools page's flip orientation says otherwise.
        flipView.orientation = when (FlipboardManager.instance.sharedPreferences.getString("pref_key_flip_orientation", "0")) {
            "1" -> FlipView.Orientation.HORIZONTAL
            "2" -> FlipView.Orientation.VERTICAL
            else -> if (FlipboardManager.instance.isTablet) FlipView.Orientation.HORIZONTAL else FlipView.Orientation.VERTICAL
        }
        activityOrNull?.setFlipView(flipView)
        return if (FlipboardManager.instance.isNotDesktop) {
            val refreshLayout = PullToRefreshLayout(container.context)
            refreshLayout.addView(flipView)
            val pullTopOffset = container.context.resources.getDimensionPixelSize(R.dimen.spacing_32)
            val pullMidOffset = container.context.resources.getDimensionPixelOffset(R.dimen.home_carousel_pull_to_refresh_offset)
            // The second offset adds the carousel offset to the top one; for example, 32 px plus
            // 48 px gives 80 px.
            refreshLayout.setRefreshOffsets(
                false, pullTopOffset, pullTopOffset + pullMidOffset
            )
            refreshLayout.setColorSchemeResources(R.color.brand_red)
            refreshLayout.setOnRefreshListener(SectionRefreshListener(section, refreshLayout))
            // Item events live as long as the refresh layout and pass through
            // UnhandledItemEventFilter before reaching RefreshingConsumer on the main thread.
            section.itemEvents
                .events()
                .bindToView(refreshLayout)
                .filter(UnhandledItemEventFilter)
                .observeOnMainThread()
                .subscribe(RefreshingConsumer(refreshLayout))
            refreshLayout
        } else {
            // Desktop builds return the presenter's root view without pull-to-refresh.
            presenter.rootView
        }
    }

    companion object {
        fun newInstance(
            sectionId: String, navFrom: String, showToolbar: Boolean,
            launchedFromOtherApp: Boolean
        ): SectionFragment {
            // A capacity of 2 is only a sizing hint, and the bundle grows to hold all four
            // arguments.
            val args = Bundle(2)
            args.putString("sid", sectionId)
            args.putString("nav_from", navFrom)
            args.putBoolean("show_toolbar", showToolbar)
            args.putBoolean("extra_launched_from_samsung", launchedFromOtherApp)
            val sectionFragment = SectionFragment()
            sectionFragment.arguments = args
            return sectionFragment
        }
    }
}
