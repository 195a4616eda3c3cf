/*
 * Turns ConfigFolder lists into explore pages for a ViewPager. setFolders builds one item list and
 * one title per page and notifies the pager. instantiateItem reuses a pooled tab view or inflates
 * one, binds a new ExploreListAdapter, and records the page's list in the view's tag so
 * getItemPosition can match pages by identity. The adapter for page 0 is kept so its carousel can
 * be paused and resumed. destroyItem returns views to the pool.
 */
package flipboard.gui

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import flipboard.app.R
import app.ui.ViewPool
import app.ui.isNotNullOrEmpty
import flipboard.activities.FlipboardActivity
import flipboard.model.CarouselCard
import flipboard.model.ConfigFolder
import flipboard.model.ConfigSection
import flipboard.model.ContentDrawerListItem
import flipboard.model.ContentDrawerListItemHeader
import flipboard.model.ContentDrawerListItemHeaderWithGuideSwitcher
import flipboard.model.DualBrick
import flipboard.model.GuideSwitch
import flipboard.model.TripleBrick

class ExploreViewPagerAdapter(private val activity: FlipboardActivity) : PagerAdapter() {
    /**
     * Parallel to pageTitles: every branch of setFolders that adds a title also adds a list, so
     * index i of both describes page i.
     */
    private var sectionItems: List<List<ContentDrawerListItem>> = emptyList()
    private var pageTitles: List<String> = emptyList()
    /**
     * Set only when page 0 is instantiated and cleared when page 0 is destroyed, so carousel calls
     * act on page 0 alone.
     */
    private var currentAdapter: ExploreListAdapter? = null
    private val viewPool = ViewPool<Any>(1, 3)

    fun setFolders(configContentGuideSections: List<ConfigFolder>) {
        val allTitles = mutableListOf<String>()
        val allSectionItems = mutableListOf<List<ContentDrawerListItem>>()

        // One list is shared between the spotlight and "new" folders. The "new" folder adds this
        // same object as its page, so a spotlight carousel still lands at the top of that page
        // whatever the folder order. Without a "new" folder the carousel is never shown.
        val onboardingSection = mutableListOf<ContentDrawerListItem>()

        configContentGuideSections.forEach {
            val title = it.title

            when {
                it.isGroup("exploreSpotlight") -> {
                    val spotlight = it.sections?.filter { it.brick != null }
                    if (spotlight != null && spotlight.isNotEmpty()) {
                        onboardingSection.add(0, CarouselCard().apply { this.sections = spotlight })
                    }
                }
                it.isGroup("new") -> {
                    allTitles.add(it.title)
                    // The list is registered before it is filled. Because the page holds a
                    // reference, the items added next appear on it.
                    allSectionItems.add(onboardingSection)
                    onboardingSection.add(ContentDrawerListItemHeaderWithGuideSwitcher(GuideSwitch()))
                    onboardingSection.addAll(buildListItems(it.sections))
                }
                // Folders in this group produce no page, even when they have sections, because
                // `when` stops at its first matching branch.
                it.isGroup("simplifiedui") -> {
                }
                // Folders with null or empty sections get no page here.
                it.sections.isNotNullOrEmpty() -> {
                    val newTitle = if (title.isNullOrEmpty()) "..." else it.title
                    allTitles.add(newTitle)

                    val sections = it.sections
                    allSectionItems.add(buildListItems(sections))
                }
            }
        }

        pageTitles = allTitles
        sectionItems = allSectionItems
        // Each call creates new list objects, so every existing page fails the identity match in
        // getItemPosition and is rebuilt.
        notifyDataSetChanged()
    }

    /**
     * Both calls do nothing when page 0 isn't instantiated or its adapter has no carousel.
     */
    fun pauseCarousel() = currentAdapter?.carousel?.stopAutoScroll()

    fun resumeCarousel() = currentAdapter?.carousel?.startAutoScroll(2000)

    /**
     * The view is unbound before pooling, so a reused view only ever carries the list bound by its
     * latest instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        val viewHolder = view.tag as ExploreTabViewHolder
        viewHolder.items = null
        viewPool.put(ExploreTabViewHolder::class, obj)
        if (position == 0) {
            currentAdapter = null
        }
    }

    override fun getCount(): Int = sectionItems.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Lists are compared by reference (===), not by content. An equal but newly built list still
     * yields POSITION_NONE.
     */
    override fun getItemPosition(obj: Any): Int {
        val viewHolder = (obj as View).tag as ExploreTabViewHolder
        val index = sectionItems.indexOfFirst { viewHolder.items === it }
        return if (index >= 0) index else POSITION_NONE
    }

    /**
     * Each call creates a new ExploreListAdapter, even for a pooled view, so no adapter state
     * carries over between pages.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        val tagViewHolder: ExploreTabViewHolder
        val poolViewHolder: View? = viewPool.get(ExploreTabViewHolder::class, View::class.java)
        if (poolViewHolder == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_discovery_explore_tab_list_view, container, false)
            tagViewHolder = ExploreTabViewHolder(view)
            view.tag = tagViewHolder
        } else {
            view = poolViewHolder
            tagViewHolder = view.tag as ExploreTabViewHolder
        }
        val adapter = ExploreListAdapter(activity, null)
        tagViewHolder.listView.adapter = adapter
        if (position == 0) {
            currentAdapter = adapter
        }
        val items = sectionItems[position]
        tagViewHolder.items = items
        adapter.setItems(items)
        container.addView(view)
        return view
    }

    override fun getPageTitle(position: Int): String {
        // position must be below the size of pageTitles, which matches getCount.
        return pageTitles[position].toUpperCase()
    }

    /**
     * Orders a folder's sections as follows: brick sections without a subhead, merged into rows,
     * come first. The "Sections" and "Publishers" groups follow, each under its own header. Every
     * remaining subhead group comes last, in first-seen order. Outside the first group, sections
     * lacking a remoteid are dropped.
     */
    private fun buildListItems(list: List<ConfigSection>): List<ContentDrawerListItem> {
        val allSectionItems = mutableListOf<ContentDrawerListItem>()

        // Group sections by their subhead
        val groupedSections = list.groupBy {
            // groupBy keeps keys in first-occurrence order. A null subhead forms its own group,
            // separate from "".
            it.subhead
        }.toMutableMap()

        // Sections without a subhead that have a brick
        groupedSections.remove("")
                ?.filter { it.brick != null }
                ?.let {
                    if (it.isNotEmpty()) {
                        // pairBricks changes the ConfigSection objects' bricks and removes merged
                        // sections from this copy.
                        allSectionItems.addAll(pairBricks(it.toMutableList()))
                    }
                }
        // Sections and publishers under their own headers
        listOf("Sections", "Publishers").forEach { headingTitle ->
            groupedSections.remove(headingTitle)
                    ?.filter { it.remoteid != null }
                    ?.let {
                        if (it.isNotEmpty()) {
                            allSectionItems.add(ContentDrawerListItemHeader(headingTitle.toUpperCase(), null))
                            allSectionItems.addAll(it)
                        }
                    }
        }

        // Other
        groupedSections.forEach { (header, sections) ->
            sections
                    .filter { it.remoteid != null }
                    .let {
                        if (it.isNotEmpty()) {
                            // The group keyed by null has no header text, so its sections are
                            // added without one.
                            if (!header.isNullOrEmpty()) {
                                allSectionItems.add(ContentDrawerListItemHeader(header.toUpperCase(), null))
                            }
                            allSectionItems.addAll(it)
                        }
                    }
        }

        return allSectionItems
    }

    /**
     * Stored as the tab view's tag. items is the list bound by instantiateItem, and it is null
     * while the view sits in the pool.
     */
    private class ExploreTabViewHolder(itemView: View) {
        val listView: ListView = itemView.findViewById(R.id.explore_tab_list_view)
        var items: List<ContentDrawerListItem>? = null
    }

    companion object {
        // Merges following sections with two or three bricks per row into one dual or triple brick,
        // clears repeated subheads and removes the merged sections from the list.
        private fun <T : ContentDrawerListItem> pairBricks(list: List<T>): List<T> {
            // Merged items are collected and removed after the loop, so indices stay valid while
            // it runs.
            val removeList = mutableListOf<T>()
            var previousSubhead: String? = null
            var i = 0
            // For example, perRow values [2, 2, 2] give one dual brick holding the first two and a
            // lone dual brick for the third. Values [3, 3, 3, 3] give one triple brick and a lone
            // one.
            while (i < list.size) {
                val curItem = list[i]
                val nextItem: T? = if (i + 1 < list.size) list[i + 1] else null
                // Items of type 4 are config sections
                if (curItem.getItemType() == 4) {
                    val listItem = curItem as ConfigSection
                    if (listItem.brick?.perRow == 2) {
                        val dualBrick = DualBrick()
                        dualBrick.setBrick(listItem.brick)
                        if (nextItem?.getItemType() == 4) {
                            val nextListItem = nextItem as ConfigSection
                            if (nextListItem.brick?.perRow == 2) {
                                dualBrick.childBrick = nextListItem.brick
                                dualBrick.childBrick.section = nextListItem
                                // Skips the merged item so it is not processed again.
                                i++
                                removeList.add(nextItem)
                            }
                        }
                        listItem.brick = dualBrick
                    } else if (listItem.brick?.perRow == 3) {
                        val tripleBrick = TripleBrick()
                        tripleBrick.setBrick(listItem.brick)
                        if (nextItem?.getItemType() == 4) {
                            val nextListItem = nextItem as ConfigSection
                            if (nextListItem.brick?.perRow == 3) {
                                tripleBrick.secondColumn = nextListItem.brick
                                tripleBrick.secondColumn.section = nextListItem
                                i++
                                removeList.add(nextItem)
                            }
                        }
                        // Read after i may have advanced. If the second column wasn't filled, this
                        // is the same next item, which already failed the check, so a third column
                        // is filled only after a second.
                        val nextNextItem: T? = if (i + 1 < list.size) list[i + 1] else null
                        if (nextNextItem?.getItemType() == 4) {
                            val nextNextListItem = nextNextItem as ConfigSection
                            if (nextNextListItem.brick?.perRow == 3) {
                                tripleBrick.thirdColumn = nextNextListItem.brick
                                tripleBrick.thirdColumn.section = nextNextListItem
                                i++
                                removeList.add(nextNextItem)
                            }
                        }
                        listItem.brick = tripleBrick
                    }
                    // In a run of items with the same subhead, only the first keeps it.
                    if (previousSubhead != null && previousSubhead == listItem.subhead) {
                        listItem.subhead = null
                    } else {
                        previousSubhead = listItem.subhead
                    }
                }
                // Type 3 items are handled recursively on their children, which must be mutable
                // for the removeAll below.
                if (curItem.getItemType() == 3) {
                    if (curItem.children != null) {
                        pairBricks(curItem.children)
                    }
                }
                i++
            }
            (list as MutableCollection<T>).removeAll(removeList)
            return list
        }
    }
}
