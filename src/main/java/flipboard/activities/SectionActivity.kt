/*
 * Shows one of the user's sections, found by the section id in the launch intent, either as a
 * PackageSectionView or as a SectionFragment. onCreate looks the section up. If the section has
 * neither metadata nor content yet, onCreate keeps a spinner up and waits on the section's event
 * streams before calling setupContent; otherwise it calls setupContent at once. setupContent sets
 * exactly one of the two presenters, and the lifecycle, group and item methods forward to
 * whichever one is set. SectionFeedViewModel keeps per-section state in a ViewModel, so the state
 * outlives activity recreation.
 */
package flipboard.activities

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.experiments.groups.NglEverywhereExperiment
import app.packageitem.PackageSectionView
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter as SectionEventConsumer
import app.util.getColorCompat
import app.ui.observeOnMainThread
import flipboard.gui.bindView
import flipboard.gui.search.SearchPhoneActivity
import flipboard.gui.section.Group
import flipboard.gui.section.PageCounter
import flipboard.gui.section.SectionPresenter
import flipboard.gui.section.SectionFragment
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.service.updateSection
import flipboard.util.bindToActivity
import io.reactivex.disposables.Disposable

class SectionActivity : FlipboardActivity() {

    /**
     * State that PackageSectionView reaches through its SectionViewModel interface; the maps are
     * keyed by Section, so each section keeps its own entries.
     */
    class SectionFeedViewModel : FlipboardViewModel(), PackageSectionView.SectionViewModel {

        /**
         * Replaced in onCreate by the intent's extra_nav_from.
         */
        var navFrom: String = "unknown"

        override var isPreselectHandled = false

        override val restorePositions = mutableMapOf<Section, String>()

        override val restoreFlags = mutableMapOf<Section, Boolean>()

        override val sectionViews = mutableMapOf<Section, PageCounter>()

        /**
         * Exposes navFrom through the interface as read-only.
         */
        override val navFromState: String
            get() = navFrom

        val sectionPresenters = mutableMapOf<Section, SectionPresenter>()

        val excludeFromAggregationBySectionId = mutableMapOf<Section, Boolean>()

        val navFromWithSocialStatus = mutableMapOf<Section, String>()

        var animatingScrim = false
    }

    private val contentView: ViewGroup by bindView(R.id.section_main)

    private val loadingView: ProgressBar by bindView(R.id.section_main_loading)

    /**
     * setupContent sets exactly one of packageSectionView and sectionFragment; both stay null
     * while the section is still loading.
     */
    private var packageSectionView: PackageSectionView? = null
    private var sectionFragment: SectionFragment? = null
    private var section: Section? = null
    /**
     * Subscriptions that wait for the section to load. setupContent disposes and clears them, so
     * later events do not run setupContent again.
     */
    private val disposables = mutableListOf<Disposable>()
    /**
     * Set in onStop, so the next onStart refreshes the package view after the activity comes back.
     */
    private var needsReload = false

    /**
     * Obtained lazily from ViewModelProviders, so a recreated activity gets the same
     * SectionFeedViewModel instance back.
     */
    private val model: SectionFeedViewModel by lazy { ViewModelProviders.of(this).get(SectionFeedViewModel::class.java) }


    fun refreshSection() {
        // Only reaches the fragment presenter; it does nothing while the package view is showing.
        sectionFragment?.presenter?.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keeps only the low 16 bits of the request code, because FragmentActivity packs a
        // fragment index into the upper bits. For example, 0x10005 is passed on as 5.
        sectionFragment?.onActivityResult(requestCode and 0xffff, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A finishing activity must still call super.onCreate, but it passes null so no saved
        // state is restored, and then it sets up nothing.
        if (isFinishing || finishing) {
            super.onCreate(null)
            return
        }
        val intent = intent
        val navFrom = intent.getStringExtra("extra_nav_from")
        val sectionId = intent.getStringExtra("extra_section_id")

        val section = FlipboardManager.instance.user.getSectionById(sectionId)
        // Kept in the field so getSection, onDestroy and onDetachedFromWindow can reach the
        // section.
        this.section = section

        super.onCreate(savedInstanceState)
        model.navFrom = navFrom

        setTranslucentStatusBar(true)
        // An invitation to contribute to a private magazine opens in the bottom sheet, as does the section menu's share sheet.
        setBottomSheetEnabled(true)
        setContentView(R.layout.section_main)
        // An invitation may come with the first load, before the section's pages are set up.
        section.observeChanges().observeOnMainThread().bindToActivity(this).subscribe(InviteToContributeConsumer(this, section))
        // Tints the spinner with the brand color; it stays visible until setupContent hides it.
        loadingView.indeterminateDrawable.setColorFilter(getColorCompat(R.color.brand_red), PorterDuff.Mode.SRC_IN)
        // Only a section with neither metadata nor content is waited on; having either one is
        // enough to lay it out at once.
        if (section.meta == null && !section.hasContent()) {
            // Wait until the section has loaded before laying out its content.
            disposables += section.itemEventBus.events()
                .observeOnMainThread()
                .doOnNext {
                    // Checked again on each item event, since an event can arrive before either is
                    // present.
                    if (section.meta != null || section.hasContent()) {
                        setupContent(section, section.remoteId, navFrom, savedInstanceState)
                    }
                }
                .bindToActivity(this)
                .subscribeWith(SectionEventConsumer())
            disposables += section.sectionChangedObservable
                .observeOnMainThread()
                .doOnNext {
                    // If a change reports no second value and the section still has no content,
                    // there is nothing to show, so the activity closes.
                    if (it.second == null && !section.hasContent()) {
                        finish()
                    }
                }
                .bindToActivity(this)
                .subscribeWith(SectionEventConsumer())
            // Both subscriptions are added before this call, so they see any events it leads to.
            updateSection(section, false, 0)
        } else {
            // This path passes the intent's id, while the waiting path above passes
            // section.remoteId.
            setupContent(section, sectionId, navFrom, savedInstanceState)
        }
    }

    private fun setupContent(section: Section, sectionId: String, navFrom: String, savedInstanceState: Bundle?) {
        // Hide loading spinner.
        loadingView.visibility = View.GONE
        // The spinner is taken out of the layout as well as hidden.
        contentView.removeView(loadingView)

        disposables.forEach { it.dispose() }
        disposables.clear()

        val shouldUseNglEverywhereTheme = shouldUseNglEverywhere(section)
        if (shouldUseNglEverywhereTheme) {
            // Package sections, or sections with a package item, get the dark theme; sections
            // chosen only by the experiment get the light one.
            setTheme(if (section.isPackageSection || section.packageItem != null) R.style.FloydThemeDark else R.style.FloydThemeLight)
            val packageSectionView = PackageSectionView(this, model, section, navFrom, false)
            // Given savedInstanceState so it can restore its own state. Its root view is added by
            // hand because it is not a fragment.
            packageSectionView.onViewCreated(savedInstanceState)
            (findViewById(R.id.section_main_container) as ViewGroup).addView(packageSectionView.rootView)
            this.packageSectionView = packageSectionView
        } else {
            // Add SectionFragment.
            var sectionFragment = supportFragmentManager.findFragmentByTag("section") as SectionFragment?
            if (savedInstanceState == null || sectionFragment == null) {
                // A new fragment is only created on a fresh start or when none was restored under
                // the "section" tag. After recreation the FragmentManager restores the old
                // fragment, and adding another would show two.
                val launchedFromSamsung = getIntent().getBooleanExtra("extra_launched_from_samsung", false)
                // The last argument is true when openedFromSeneca is set, when the intent has the
                // Samsung extra, or when launchedByFlipboard is false.
                sectionFragment = SectionFragment.newInstance(sectionId, navFrom, true, openedFromSeneca || launchedFromSamsung || !launchedByFlipboard)
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.section_main_container, sectionFragment, "section")
                ft.commit()
            }
            this.sectionFragment = sectionFragment
        }
    }

    override fun onDestroy() {
        section?.setAdMetricValues(null)
        // Only the package view needs an explicit onDestroy; the FragmentManager tears the
        // fragment down.
        packageSectionView?.onDestroy()
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reports a null position for this section once the window is gone.
        FlipboardManager.instance.updateCurrentPosition(section, null)
    }

    override fun onPause() {
        super.onPause()
        // The package view is made inactive here and active again in onResume; the fragment
        // follows the lifecycle on its own.
        packageSectionView?.setActive(false, true)
    }

    override fun onResume() {
        super.onResume()
        packageSectionView?.setActive(true, true)
    }

    override fun onSearchRequested(): Boolean {
        // Returning true tells the framework that the search request was handled here.
        SearchPhoneActivity.start(this, null)
        return true
    }

    override fun onStart() {
        super.onStart()
        val intent = intent
        if (intent.getBooleanExtra("should_finish_other_section_activities", false)) {
            // Runs 300 ms later on the main thread, after onStart has returned, and passes the id
            // of the section this activity shows.
            FlipboardManager.instance.postToMainThreadDelayed(300L) {
                FlipboardActivity.finishOtherInstances(this, intent.getStringExtra("extra_section_id"))
            }
        }
        // False on the first start and true only after an onStop, so the package view reloads when
        // the activity returns from the background.
        if (needsReload) {
            packageSectionView?.refresh()
            needsReload = false
        }
    }

    @Override
    override fun onStop() {
        needsReload = true
        super.onStop()
    }

    override fun getGroups(): List<Group>? {
        // Prefers the fragment presenter and falls back to the package view; returns null while
        // the section is still loading.
        return sectionFragment?.presenter?.getGroups() ?: packageSectionView?.getGroups()
    }

    override fun getFeedItems(): List<FeedItem>? {
        // Uses the same fallback order as getGroups.
        return sectionFragment?.presenter?.getCurrentItems() ?: packageSectionView?.getCurrentItems()
    }

    override fun getSection(): Section? {
        return section
    }

    /**
     * Hands the shared lazy model to the base class.
     */
    override fun createViewModel() = model

    public override fun getScreenName() = "section"

    companion object {
        fun createIntent(context: Context, sectionId: String, navFrom: String, initialPageIndex: Int, finishActivitiesForSameSection: Boolean): Intent {
            val intent = Intent(context, SectionActivity::class.java)
            intent.putExtra("extra_section_id", sectionId)
            intent.putExtra("extra_nav_from", navFrom)
            // -1 means no starting page, and then the extra is left out.
            if (initialPageIndex != -1) {
                intent.putExtra("extra_initial_page_index", initialPageIndex)
            }
            // Read in onStart, which then finishes other instances for the same section id.
            intent.putExtra("should_finish_other_section_activities", finishActivitiesForSameSection)
            return intent
        }

        /**
         * True when the experiment is on, when the section is a package section, or when it
         * carries a package item.
         */
        private fun shouldUseNglEverywhere(section: Section) =
                NglEverywhereExperiment.shouldUseNglEverywhere()
                        || section.isPackageSection
                        || section.packageItem != null
    }
}
