package flipboard.gui.board

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import app.experiments.groups.NglEverywhereExperiment
import app.packageitem.PackageSectionView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.HomeCarouselViewPager
import flipboard.gui.section.Group
import flipboard.gui.section.SectionPresenter
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.TopicInfo
import flipboard.service.Section

/**
 * Pager of the home carousel: one page per favourite section, followed by the board-creator page
 * as the last page. It also feeds the titles of its pages to the sliding title strip.
 */
class HomeCarouselAdapter(
    val activity: FlipboardActivity,
    private val model: HomeCarouselActivity.HomeViewModel,
    private val viewPager: HomeCarouselViewPager,
    val titleLayout: SlidingTitleLayout,
    private val scrollProgressListener: (Float) -> Unit,
    private val onBoardClick: (TopicInfo) -> Unit,
    val sectionOpenListener: (Section, Float) -> Unit
) : PagerAdapter(), SlidingTitleLayout.TitleStripElements {

    /**
     * Section pages in carousel order, then the creator page; none until the first list of
     * sections has been set, so the pager then opens on the first section.
     */
    private var pages: List<CarouselPage> = emptyList()

    /**
     * Created the first time the pager asks for the last page, then kept for the adapter's life.
     */
    private var boardCreator: BoardCreator? = null

    /**
     * The section page that was flipped past its cover, or null while every page shows its cover.
     */
    private var currentPage: CarouselPageHost? = null

    /**
     * Saved page index and presenter state, applied to that page when it is first created.
     */
    private var pendingRestore: Pair<Int, Bundle>? = null

    /**
     * Actions waiting for the first list of sections.
     */
    private val pendingActions = mutableListOf<() -> Unit>()

    /**
     * Null until the first list of sections has been set.
     */
    var items: List<Section>? = null
        private set

    var sections: List<Section>
        get() = items ?: emptyList()
        set(value) {
            val first = items == null
            items = value
            // Pages of sections that stay keep their page object (and so their view); only their
            // index moves.
            val oldPages = pages.filterIsInstance<CarouselPage.SectionCarouselPage>()
            val newPages = mutableListOf<CarouselPage>()
            value.forEachIndexed { index, section ->
                val page = oldPages.find { it.section == section } ?: CarouselPage.SectionCarouselPage(index, section)
                page.index = index
                newPages.add(page)
            }
            newPages.add(CarouselPage.CreatorCarouselPage(value.size))
            pages = newPages
            // The strip gets the new titles first: the pager's change scrolls it to positions of the new pages.
            titleLayout.setElements(this)
            notifyDataSetChanged()
            // A launch that targets the create page asked for it before there were pages.
            if (first && model.getTargetTitle() == "create_board") {
                viewPager.setCurrentItem(getLastPosition(), false)
            }
            runPendingActions()
        }

    init {
        titleLayout.setPager(viewPager)
        viewPager.addOnPageChangeListener(CreatorScrollListener())
        activity.lifecycle()
            .filter(DestroyEventFilter)
            .subscribe(LifecycleDestroyConsumer(this))
    }

    override fun getCount(): Int = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        when (page) {
            is CarouselPage.CreatorCarouselPage -> {
                val creator = boardCreator ?: BoardCreator(activity, onBoardClick).also { boardCreator = it }
                container.addView(creator.contentView)
            }
            is CarouselPage.SectionCarouselPage -> {
                val restore = pendingRestore?.takeIf { it.first == position }?.second
                if (restore != null) {
                    pendingRestore = null
                }
                val host = createHost(page, restore)
                page.view = host
                container.addView(getHostView(host))
                // A page created as the current page of an active carousel (e.g. the first section
                // once the favorites arrive) is shown at once; later pages are shown on selection.
                if (position == viewPager.currentItem && viewPager.active) {
                    host.setActive(true, false)
                }
            }
        }
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as CarouselPage
        val view = getPageView(page)
        if (view != null) {
            container.removeView(view)
        }
        if (page is CarouselPage.SectionCarouselPage) {
            val host = page.view
            if (host != null) {
                if (host === currentPage) {
                    currentPage = null
                }
                host.onDestroy()
                page.view = null
            }
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return getPageView(obj as CarouselPage) === view
    }

    override fun getItemPosition(obj: Any): Int {
        val index = pages.indexOf(obj)
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    private fun createHost(page: CarouselPage.SectionCarouselPage, savedState: Bundle?): CarouselPageHost {
        val section = page.section
        if (NglEverywhereExperiment.shouldUseNglEverywhere() || section.isPackageSection) {
            val packageView = PackageSectionView(activity, model, section, model.navFromState, true)
            packageView.onViewCreated(savedState)
            return packageView
        }
        // Carousel pages show their cover first (the favourite cover of three posts, under the
        // carousel's title bar), can be edited and pulled to refresh, and stay hidden until the
        // pager makes them active.
        val presenter = SectionPresenter(
            model.navFromState,
            true,
            section,
            true,
            true,
            false,
            false,
            true,
            false,
            ActivityProvider(this)
        )
        presenter.bindContent(savedState)
        presenter.flipView.addPageSelectedListener(CarouselPageChangeListener(this, page, presenter))
        presenter.flipView.addFlipProgressListener(CarouselScrollListener(this, page))
        return presenter
    }

    private fun getHostView(host: CarouselPageHost): View {
        return when (host) {
            is SectionPresenter -> host.rootView
            is PackageSectionView -> host.rootView
            else -> throw IllegalArgumentException("Unknown carousel page: $host")
        }
    }

    private fun getPageView(page: CarouselPage): View? {
        return when (page) {
            is CarouselPage.CreatorCarouselPage -> boardCreator?.contentView
            is CarouselPage.SectionCarouselPage -> page.view?.let { getHostView(it) }
        }
    }

    fun getCurrentPosition(): Int = viewPager.currentItem

    /**
     * The creator page is always the last page.
     */
    fun getLastPosition(): Int = pages.size - 1

    fun getCreateBoardPosition(): Int = getLastPosition()

    fun getCreateBoardPage(): BoardCreator? = boardCreator

    fun getCreatorPage(): BoardCreator? = getCreateBoardPage()

    fun getCurrentPage(): CarouselPageHost? = currentPage

    fun setCurrentPage(page: CarouselPageHost?) {
        currentPage = page
    }

    val currentSection: Section?
        get() = getSectionAt(getCurrentPosition())

    fun getSectionAt(position: Int): Section? {
        return (pages.getOrNull(position) as? CarouselPage.SectionCarouselPage)?.section
    }

    fun getSection(position: Int): Section? = getSectionAt(position)

    /**
     * The page shown for a position, or null for the creator page and for pages not created yet.
     */
    fun getPageAt(position: Int): CarouselPageHost? {
        return (pages.getOrNull(position) as? CarouselPage.SectionCarouselPage)?.view
    }

    fun getPage(section: Section?): CarouselPageHost? {
        if (section == null) {
            return null
        }
        return pages.filterIsInstance<CarouselPage.SectionCarouselPage>().find { it.section == section }?.view
    }

    /**
     * The remote id of the section at this position; null for the creator page.
     */
    fun getPageName(position: Int): String? = getSectionAt(position)?.remoteId

    /**
     * Position of the page of the section with this remote id, or [PagerAdapter.POSITION_NONE]
     * when no page has it. With [includeCreator] the id "create_board" finds the creator page.
     */
    fun findPagePosition(remoteId: String?, includeCreator: Boolean = true): Int {
        if (remoteId == null) {
            return PagerAdapter.POSITION_NONE
        }
        if (includeCreator && remoteId == "create_board") {
            return getCreateBoardPosition()
        }
        val index = sections.indexOfFirst { Section.isSameRemoteId(it.remoteId, remoteId) }
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    fun getCurrentGroups(): List<Group> = getPageAt(getCurrentPosition())?.getGroups() ?: emptyList()

    fun getCurrentFeedItems(): List<FeedItem> = getPageAt(getCurrentPosition())?.getCurrentItems() ?: emptyList()

    fun setPendingRestore(restore: Pair<Int, Bundle>?) {
        pendingRestore = restore
    }

    /**
     * Runs the action now when the sections are known, otherwise once they first arrive.
     */
    fun runAction(action: () -> Unit) {
        if (items != null) {
            action()
        } else {
            pendingActions.add(action)
        }
    }

    private fun runPendingActions() {
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
    }

    /**
     * Destroys every page host that is still alive; the pager rebuilds them when needed.
     */
    fun releasePages() {
        currentPage = null
        pages.forEach { page ->
            if (page is CarouselPage.SectionCarouselPage) {
                page.view?.onDestroy()
                page.view = null
            }
        }
    }

    override fun getTitle(position: Int): CharSequence {
        val page = pages[position]
        return when (page) {
            is CarouselPage.SectionCarouselPage -> page.section.displayTitle ?: ""
            is CarouselPage.CreatorCarouselPage -> activity.getString(R.string.find_your_passion_title).toUpperCase()
        }
    }

    override fun getImage(position: Int): Image? = null

    /**
     * The creator title spans the strip, so it lines up with the creator's search hint.
     */
    override fun isFixedWidth(position: Int): Boolean = pages[position] is CarouselPage.CreatorCarouselPage

    override fun isSeparator(position: Int): Boolean = false

    /**
     * Reports how far the pager has moved from the last section page onto the creator page: 0 on
     * any section page, 1 on the creator page.
     */
    private inner class CreatorScrollListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val lastPosition = getLastPosition()
            val progress = when {
                position >= lastPosition -> 1f
                position == lastPosition - 1 -> positionOffset
                else -> 0f
            }
            val creator = boardCreator
            if (creator != null) {
                titleLayout.applyPageScroll(progress, creator.titleScale, creator.titleTranslation)
                creator.updateSlideOffset(progress)
            }
            scrollProgressListener(progress)
        }

        override fun onPageSelected(position: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }
}
