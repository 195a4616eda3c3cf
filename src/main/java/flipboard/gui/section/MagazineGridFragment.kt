/*
 * Shows a full-screen grid of the magazines in one section's "magazines" sidebar groups, and opens
 * a tile when it is tapped. newInstance stores the section id and the nav source as arguments,
 * onCreate reads them back, and onCreateView builds the RecyclerView with its grid controller and
 * then calls load. When the sidebar groups are already known, load shows them at once. Otherwise
 * it subscribes to the section's event bus, refreshes the section, and fills the grid when the
 * first fetch ends.
 */
package flipboard.gui.section

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.LifecycleFragment2
import flipboard.gui.section.community.GroupRow
import flipboard.gui.section.community.MagazineGridController
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.model.SidebarGroup
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.NavigationUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The grid of magazines of a section's owner (the "magazines" group of the section's sidebar),
 * shown full screen. A tap opens the magazine.
 */
class MagazineGridFragment : LifecycleFragment2() {

    private var sectionId: String? = null
    /**
     * This default stays when no nav source was given: newInstance(id, null) stores null,
     * getString returns null, and the let below does not run.
     */
    private var navFrom: String = "magazine_grid"
    /**
     * Holds the fetch subscription so that onDestroyView can end it together with the view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no id was passed; onCreateView then skips load and the grid stays empty.
        sectionId = arguments?.getString(ARG_SECTION_ID)
        arguments?.getString(ARG_NAV_FROM)?.let { navFrom = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val grid = MagazineGridController(recyclerView, false, false, null)
        grid.setOnMagazineSelectedListener(object : MagazineGridController.OnMagazineSelectedListener {
            override fun onMagazineSelected(tile: GroupRow) {
                // Magazine tiles open by their magazine and board tiles through the section
                // navigator; every other row kind is ignored.
                when (tile) {
                    is GroupRow.MagazineTile -> NavigationUtil.openMagazine(recyclerView.context, tile.magazine, navFrom)
                    is GroupRow.BoardTile -> SectionNavigator.forSection(tile.boardInfo).openSection(recyclerView.context, navFrom)
                    else -> Unit
                }
            }
        })
        sectionId?.let { load(it, grid) }
        return recyclerView
    }

    override fun onDestroyView() {
        // clear rather than dispose leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Shows the magazines the section's sidebar lists; when none are known yet, the section is
     * fetched and they are shown once the fetch ends.
     */
    private fun load(id: String, grid: MagazineGridController) {
        val user = FlipboardManager.instance.user
        val section = user.getSectionById(id) ?: Section(id, null, null, null, null, false)
        // An empty sidebar means the groups are not known yet; the subscription is made before the
        // refresh starts so that the end of that refresh is caught.
        if (section.getSidebarGroups2().isEmpty()) {
            // Only the first FetchEnded counts, and the grid is updated on the main thread
            // whatever thread the bus emits on.
            disposables.add(section.getItemEventBus().events()
                    .filter { it is Section.SectionItemEvent.FetchEnded }
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { showMagazines(section.getSidebarGroups2(), grid) })
            FeedUpdater.refreshSection(section, false)
        } else {
            showMagazines(section.getSidebarGroups2(), grid)
        }
    }

    private fun showMagazines(groups: List<SidebarGroup>, grid: MagazineGridController) {
        // Only groups whose usage type is magazines count; items that convert to no magazine are
        // dropped.
        val magazines = groups
                .filter { it.usageType == "magazines" }
                .flatMap { it.items.orEmpty() }
                .mapNotNull { toMagazine(it) }
        grid.setContent(magazines, emptyList(), emptyList())
    }

    private fun toMagazine(item: FeedItem): Magazine? {
        val feedSection = item.section
        // Items whose section has a remote id are copied field by field; otherwise the detail
        // section link is used, and an item with neither gives null.
        if (feedSection?.remoteid != null) {
            return Magazine().apply {
                remoteid = feedSection.remoteid
                title = feedSection.title
                description = feedSection.description
                service = feedSection.service
                feedType = feedSection.feedType
                imageURL = feedSection.image
                image = feedSection.tileImage
            }
        }
        return item.detailSectionLink?.let { Magazine(it) }
    }

    companion object {
        private const val ARG_SECTION_ID = "argument_section_id"
        private const val ARG_NAV_FROM = "argument_nav_from"

        @JvmStatic
        fun newInstance(sectionId: String?, navFrom: String?): MagazineGridFragment {
            val fragment = MagazineGridFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_SECTION_ID, sectionId)
                putString(ARG_NAV_FROM, navFrom)
            }
            return fragment
        }
    }
}
