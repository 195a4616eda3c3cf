/*
 * Shows the user's followed sections as a grid with a search bar, a filter and sort button, and
 * drag reordering. setSections copies the user's list into sections, dropping a leading cover
 * stories entry unless showCoverStories is set. applyFilter derives sectionListToDisplay from it,
 * diffs the old list against the new one into TocGridAdapter, and writes the filter back to the
 * TocViewModel. Dragging is allowed only when both lists hold the same order, and a finished drag
 * is persisted on the user; refreshVisible sends stale sections near the visible rows to
 * FeedUpdater.
 */
package flipboard.gui.personal

import android.annotation.SuppressLint
import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.format.DateUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.getDrawableOrThrow
import app.ui.observeOnMainThread
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.activities.FlipboardActivity
import flipboard.gui.ContentHost
import flipboard.gui.FLChameleonImageView
import flipboard.gui.GridSpacingItemDecoration
import flipboard.gui.HeaderSpacingItemDecoration
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.bindContextResId
import flipboard.gui.drag.DraggableItemTouchCallback
import flipboard.gui.section.community.SectionMenu
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SharedPrefsProvider
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipLogger
import flipboard.util.bindToView
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * showHeader picks the layout and wires its buttons; isBriefing hides the filter button and
 * section actions and changes navSource; refreshPolicy only reaches FeedUpdater.refreshSections.
 */
class TocView constructor(
        internal val flipboardActivity: FlipboardActivity,
        private val model: TocViewModel,
        showHeader: Boolean,
        private val isBriefing: Boolean,
        private val onOverflowClick: ((View) -> Unit)? = null,
        private val onDragStateChanged: ((isDragging: Boolean) -> Unit)? = null,
        internal val showCoverStories: Boolean = false,
        private val refreshPolicy: Int = 3) : ContentHost {

    /**
     * applyFilter writes all four fields at its end, setSections reads the first three to reapply
     * the same filter, and isReorderEnabled gates dragging and the move-to-top item.
     */
    interface TocViewModel {
        var searchText: CharSequence
        var sortOrder: TocView.SortOrder
        var filterCategory: TocView.FilterCategory
        var isReorderEnabled: Boolean
    }

    internal val viewModel: TocViewModel
        get() = model

    internal val activity: FlipboardActivity
        get() = flipboardActivity

    internal val filterBarHeight by flipboardActivity.bindContextResId(R.dimen.toc_filter_bar_height)

    private val grayMedium by flipboardActivity.bindContextResId(R.color.gray_medium)
    private val brandRed by flipboardActivity.bindContextResId(R.color.brand_red)

    /**
     * Whole tiles that fit the screen width, rounded down: a 1080 px screen with a 320 px minimum
     * tile width gives 3 columns.
     */
    private val columnCount = flipboardActivity.resources.displayMetrics.widthPixels / flipboardActivity.resources.getDimensionPixelSize(R.dimen.tile_min_width)

    @SuppressLint("InflateParams")
    private val contentView = LayoutInflater.from(flipboardActivity)
            .inflate(if (showHeader) R.layout.toc_with_header else R.layout.toc, null)

    internal val filterBarContainer = contentView.findViewById<View>(R.id.toc_filter_bar_container)
    private val searchBar = contentView.findViewById<EditText>(R.id.toc_search_bar)
    private val filterButton = contentView.findViewById<FLChameleonImageView>(R.id.toc_filter_button)
    private val recyclerView = contentView.findViewById<RecyclerView>(R.id.toc_recyclerview)
    internal val frameLayout = contentView.findViewById<FrameLayout>(R.id.toc_frame_layout)

    private val gridAdapter = TocGridAdapter()
    private val gridLayoutManager = GridLayoutManager(flipboardActivity, columnCount, RecyclerView.VERTICAL, false)

    /**
     * Every section in the user's order, minus a hidden cover stories entry; drags reorder it in
     * place.
     */
    private val sections = arrayListOf<Section>()
    /**
     * The filtered and sorted subset the adapter reads; while reordering is enabled it matches
     * sections item for item.
     */
    private val sectionListToDisplay = arrayListOf<Section>()
    internal var scrollOffset = 0f

    override fun getView(): View = contentView

    internal val navSource = if (isBriefing) "briefing_toc" else "toc"

    private val logger: FlipLogger = FlipLogger.getLogger("toc")

    init {
        if (showHeader) {
            val refreshButton = contentView.findViewById<View>(R.id.toc_refresh_button)
            // A logged-in user in the briefing gets no refresh button; refreshVisible also returns
            // early then, though it checks the manager's briefing flag.
            if (isBriefing && FlipboardManager.instance.user.isLoggedIn) {
                refreshButton.visibility = View.GONE
            } else {
                refreshButton.setOnClickListener { refreshSections() }
            }

            if (onOverflowClick != null) {
                val overflowButton = contentView.findViewById<View>(R.id.toc_overflow_button)
                overflowButton.visibility = View.VISIBLE
                overflowButton.setOnClickListener { onOverflowClick.invoke(it) }
            }
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is set first.
        val searchIcon = flipboardActivity.getDrawableOrThrow(R.drawable.search)
        searchIcon.colorFilter = ColorUtils.colorFilterForResource(flipboardActivity, R.color.gray_medium)
        searchIcon.setBounds(0, 0, searchIcon.intrinsicWidth, searchIcon.intrinsicHeight)
        searchBar.setCompoundDrawables(searchIcon, null, null, null)

        // Filtering waits for a 500 ms pause in typing; debounce emits on a background scheduler,
        // so results move to the main thread before the consumer.
        RxTextView.textChanges(searchBar)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .doOnNext(SearchTextConsumer(this))
                .subscribe()

        searchBar.setOnTouchListener(SearchTouchListener(this))

        if (isBriefing) {
            filterButton.visibility = View.GONE
        } else {
            filterButton.setOnClickListener(SortMenuClickListener(this))
        }

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(HeaderSpacingItemDecoration(columnCount, filterBarHeight))
        recyclerView.addItemDecoration(GridSpacingItemDecoration(flipboardActivity, columnCount))
        val dragCallback = DraggableItemTouchCallback(gridAdapter, gridLayoutManager, true)
        ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView)
        recyclerView.adapter = gridAdapter
        recyclerView.addOnScrollListener(ToolbarScrollListener(this))

        // Runs after the adapter is set, so the first diff against an empty display list inserts
        // every tile.
        setSections(FlipboardManager.instance.user.sections, false)

        contentView.addOnAttachStateChangeListener(SectionsAttachListener(this))
    }

    /**
     * Zeroing lastUpdateTime2 on every section in the manager's list puts each past the 10-minute
     * limit, and refreshVisible is told to skip throttling.
     */
    fun refreshSections() {
        FlipboardManager.instance.sectionList.forEach { section -> section.lastUpdateTime2 = 0L }
        refreshVisible(true)
    }

    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun reset() {
    }

    /**
     * Logs entering the TOC with the given nav_from and, in the briefing, schedules the rearrange
     * hint while its preference is still false.
     */
    override fun setMessage(from: String?) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc)
        usageEvent.set(UsageEvent.CommonEventData.type, "all")
        usageEvent.set(UsageEvent.CommonEventData.nav_from, from)
        usageEvent.submit()

        // Show the rearrange hint if it hasn't been shown yet
        if (isBriefing && !SharedPrefsProvider.getGlobalSharedPrefs2().getBoolean("has_show_rearrange_hint", false)) {
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOnMainThread()
                    .doOnNext(RearrangeHintAction(this))
                    .bindToView(frameLayout)
                    .subscribe()
        }
    }

    /**
     * Works on a copy so the caller's list is untouched, and only the first entry is checked for
     * cover stories. The model's filter is reapplied without resetting the scroll.
     */
    internal fun setSections(sections: List<Section>, ignoreDiffHint: Boolean) {
        val newSections = ArrayList(sections)
        val coverStories = newSections.firstOrNull()
        if (!showCoverStories && coverStories != null && coverStories.isCoverStories) {
            newSections.remove(coverStories)
        }
        this.sections.clear()
        this.sections.addAll(newSections)
        applyFilter(model.filterCategory, model.searchText, model.sortOrder, false, ignoreDiffHint)
    }

    /**
     * Example: ALL, USER_DEFINED and blank text copy sections unchanged and enable reordering;
     * PROFILES with text and ALPHABETICAL filter by category, then text, then sort by title.
     */
    fun applyFilter(
            category: FilterCategory,
            text: CharSequence,
            sortOrder: SortOrder,
            resetScroll: Boolean,
            ignoreDiffHint: Boolean = false) {

        // Snapshot before clearing, since DiffUtil needs the old contents and the adapter reads
        // this same list.
        val oldSections = sectionListToDisplay.toList()
        sectionListToDisplay.clear()

        val isAll = category == FilterCategory.ALL
        val hasSearchText = text.isNotBlank()
        val shouldBeReorderable = isAll && sortOrder == SortOrder.USER_DEFINED && !hasSearchText

        if (shouldBeReorderable) {
            sectionListToDisplay.addAll(sections)
        } else {
            var filteredSections: Sequence<Section> = sections.asSequence()
            if (!isAll) filteredSections = filteredSections.filter(CategoryFilter(this, category))
            if (hasSearchText) filteredSections = filteredSections.filter(TextFilter(text))
            if (sortOrder == SortOrder.ALPHABETICAL) {
                filteredSections = filteredSections.sortedWith(SectionTitleComparator())
            }
            sectionListToDisplay.addAll(filteredSections)
        }

        // Computed after the display list is rebuilt, so the dispatched changes match what
        // onBindViewHolder reads.
        DiffUtil.calculateDiff(SectionDiff(oldSections, sectionListToDisplay, ignoreDiffHint))
                .dispatchUpdatesTo(gridAdapter)

        if (resetScroll) {
            recyclerView.scrollToPosition(0)
            scrollOffset = 0f
            filterBarContainer.translationY = 0f
        }

        // Written after the diff; canDragItem and showOverflowMenu read isReorderEnabled.
        model.isReorderEnabled = shouldBeReorderable
        model.filterCategory = category
        model.searchText = text
        model.sortOrder = sortOrder
        filterButton.setDefaultColor(if (isAll && sortOrder == SortOrder.USER_DEFINED) grayMedium else brandRed)
    }

    /**
     * The service check comes first, so any section whose service is not flipboard counts as a
     * social source even if it is a profile.
     */
    internal fun categoryOf(section: Section): FilterCategory {
        return when {
            section.service != "flipboard" -> FilterCategory.SOCIAL_SOURCES
            section.isProfile -> FilterCategory.PROFILES
            else -> FilterCategory.MAGAZINES
        }
    }

    /**
     * Example: visible positions 5 to 10 in a 12-item list, padded by two each side and clamped,
     * give indices 3 to 11. With nothing laid out both positions are -1, so numVisible is 1, and
     * an empty list makes maxIndex -1 and the range empty.
     */
    internal fun refreshVisible(ignoreThrottle: Boolean) {
        if (FlipboardManager.instance.isInBriefing && FlipboardManager.instance.user.isLoggedIn) {
            return
        }

        val firstIndex = gridLayoutManager.findFirstVisibleItemPosition()
        val lastIndex = gridLayoutManager.findLastVisibleItemPosition()
        val numVisible = lastIndex - firstIndex + 1

        logger.debug("Visible indices: [$firstIndex, $lastIndex] | total: $numVisible")

        if (numVisible == 0) {
            return
        }

        val sections = ArrayList(sectionListToDisplay)

        val minIndex = max(0, firstIndex - 2)
        val maxIndex = min(lastIndex + 2, sections.size - 1)

        logger.debug("Attempting to refresh sections at indices: $minIndex -> $maxIndex")

        val sectionsToUpdate = ArrayMap<Int, Section>(maxIndex - minIndex + 1)
        val now = System.currentTimeMillis()

        // Only refresh sections that need it and add them to a list of sections to refresh.
        // We use the last update timestamp or the need fetch flag to know if a refresh is necessary.
        (minIndex..maxIndex).forEach { index ->
            val section = sections[index]
            // Example: updated 12 minutes ago gives 720000 ms, over the 600000 ms limit, so it
            // refreshes; a lastUpdateTime2 of 0 always passes.
            val elapsed = now - section.lastUpdateTime2
            if (elapsed > 10 * DateUtils.MINUTE_IN_MILLIS || section.needsFetch()) {
                logger.debug("Refreshing $index : ${section.displayTitle}")
                sectionsToUpdate[index] = section
            } else {
                logger.debug("Skipping $index : ${section.displayTitle} (updated ${elapsed / 1000f / 60f} minutes ago)")
            }
        }

        if (sectionsToUpdate.isNotEmpty()) {
            val sectionList = sectionsToUpdate.values
            // The throttle flag is the inverse of ignoreThrottle; refreshPolicy comes from the
            // constructor, default 3.
            FeedUpdater.refreshSections(sectionList, !ignoreThrottle, refreshPolicy)
        }
    }

    enum class FilterCategory {
        ALL, PROFILES, MAGAZINES, SOCIAL_SOURCES
    }

    enum class SortOrder {
        USER_DEFINED, ALPHABETICAL
    }

    internal inner class TocGridAdapter : RecyclerView.Adapter<TocGridAdapter.TocGridTileViewHolder>(),
            DraggableItemTouchCallback.DraggableItemTouchHelperAdapter {

        /**
         * actionState 0 is ItemTouchHelper's idle state, so any other value reports dragging as
         * started.
         */
        override fun onItemSwiped(actionState: Int) {
            onDragStateChanged?.invoke(actionState != 0)
        }

        /**
         * Moves the item at the same index in both lists, relying on their equal order while
         * dragging; from 2 to 5 removes index 2 and inserts at 5.
         */
        override fun onItemMoved(holder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder) {
            val from = holder.adapterPosition
            val to = targetHolder.adapterPosition
            sections.add(to, sections.removeAt(from))
            sectionListToDisplay.add(to, sectionListToDisplay.removeAt(from))
            notifyItemMoved(from, to)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocGridTileViewHolder {
            return TocGridTileViewHolder(parent)
        }

        /**
         * A drag back to its start persists nothing. When cover stories are hidden the user's list
         * still holds them at index 0, so a drag from 0 to 3 becomes moveSection(1, 4, false).
         */
        override fun onDragFinished(initSelectPosition: Int, from: RecyclerView.ViewHolder, endSelectPosition: Int, to: RecyclerView.ViewHolder) {
            // drag finishes
            if (initSelectPosition != endSelectPosition) {
                var fromPosition = initSelectPosition
                var toPosition = endSelectPosition
                // Account for the cover stories section that isn't displayed
                if (!showCoverStories) {
                    fromPosition++
                    toPosition++
                }
                FlipboardManager.instance.user.moveSection(fromPosition, toPosition, false)
            }
        }

        override fun onBindViewHolder(holder: TocGridTileViewHolder, position: Int) = holder.bind(position)

        override fun getItemCount() = sectionListToDisplay.size

        /**
         * When cover stories are shown, the tile at position 0 can't be dragged.
         */
        override fun canDragItem(viewHolder: RecyclerView.ViewHolder): Boolean {
            return (model.isReorderEnabled
                    && (!showCoverStories || viewHolder.adapterPosition > 0))
        }

        inner class TocGridTileViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.toc_grid_tile, parent, false)) {
            val tile = itemView as TocGridTile
            private val optionsButton = tile.findViewById<View>(R.id.toc_grid_tile_options)

            /**
             * Indexed by position modulo 4, so position 5 gets the second entry.
             */
            private val placeholderResIds = intArrayOf(
                    R.color.toc_tile_placeholder_1,
                    R.color.toc_tile_placeholder_2,
                    R.color.toc_tile_placeholder_3,
                    R.color.toc_tile_placeholder_4)

            val tocView: TocView
                get() = this@TocView

            init {
                tile.setOnClickListener(TocTileClickListener(this))
            }

            /**
             * Clears the tile's image colors before reuse; cover stories get no options button,
             * and the options listener is replaced because recycling changes the section.
             */
            fun bind(position: Int) {
                tile.imageView.resetColors()

                // Cycle through the placeholders by position
                tile.placeholderResId = placeholderResIds[position % placeholderResIds.size]
                val section = sectionListToDisplay[position]
                tile.section = section

                optionsButton.setOnClickListener(TocOptionsClickListener(this, section))
                optionsButton.visibility = if (section.isCoverStories) View.GONE else View.VISIBLE
            }

            /**
             * Move to top needs reordering and a tile past the first movable slot: position 1 with
             * cover stories shown, so tocOffset 2, otherwise position 0 and tocOffset 1.
             */
            fun showOverflowMenu(section: Section, anchor: View) {
                val menu = PopupMenuWrapper(flipboardActivity, anchor)

                val tocOffset = if (showCoverStories) 2 else 1
                val isNotFirstTile = adapterPosition >= tocOffset

                if (model.isReorderEnabled && isNotFirstTile) {
                    menu.addItem(R.string.action_sheet_move_to_top, onClick = MoveToTopAction(this, section))
                }

                if (!isBriefing) {
                    SectionMenu.addSectionActions(
                            menu,
                            flipboardActivity,
                            section,
                            UsageEvent.MethodEventData.overflow_menu,
                            navFrom = "toc",
                            showDelete = false)
                }

                // True when sections holds more than 2 entries with cover stories shown, or more
                // than 1 without.
                val hasOtherSections = this@TocView.sections.size > (if (showCoverStories) 2 else 1)
                menu.addItem(R.string.unfollow_button, hasOtherSections,
                        UnfollowDialogAction(this, section))
                menu.show()
            }

        }

    }

    /**
     * Items match by remoteId; getOrNull turns out-of-range positions into null.
     */
    private class SectionDiff(
            private val oldList: List<Section>,
            private val newList: List<Section>,
            private val ignoreDiffHint: Boolean) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList.getOrNull(oldItemPosition)?.remoteId == newList.getOrNull(newItemPosition)?.remoteId
        }

        /**
         * With ignoreDiffHint every matched item counts as changed, so each kept tile rebinds;
         * otherwise matching ids mean equal contents.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return if (ignoreDiffHint) false else areItemsTheSame(oldItemPosition, newItemPosition)
        }
    }

    companion object

}
