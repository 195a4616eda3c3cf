/*
 * Shows a user's magazines, contributor magazines and boards as one grid of rows held in items,
 * which the inner MagazineAdapter reads by position. setContent or setMagazines fill items and
 * refresh the adapter; removeBoardTile, loadBoardInfo, the tile menu and drags then change items
 * in place. Menu moves and finished drags reorder items locally first and then send moveMagazine
 * calls on the IO scheduler. Moving and dragging are allowed only after setContent and only for
 * magazines the current user authored.
 */
package flipboard.gui.section.community

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import flipboard.activities.FlipboardActivity
import flipboard.gui.GridSpacingItemDecoration
import flipboard.gui.MagazineTileView
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.drag.DraggableItemTouchCallback
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.getActivity
import java.util.ArrayList

internal class MagazineGridController(
        magazineRecyclerView: RecyclerView,
        dragEnabled: Boolean,
        private val draggable: Boolean,
        private val onBoardCountChanged: ((Int) -> Unit)?) {

    internal val recyclerView: RecyclerView = magazineRecyclerView

    internal val adapter: MagazineAdapter = MagazineAdapter()
    /**
     * Flat row list in display order; adapter positions index straight into it, so every change
     * here must be followed by an adapter notify call.
     */
    private val items = ArrayList<GroupRow>()

    private var selectionListener: OnMagazineSelectedListener? = null
    /**
     * True after setContent and false after setMagazines; it gates moving and dragging through
     * canMoveToTop and is passed to each tile when bound.
     */
    private var fullListLoaded: Boolean = false
    internal val activity: FlipboardActivity
    internal val spanCount: Int
    /**
     * Set to the board list size by setContent when boards are given, and lowered by
     * removeBoardTile, never below zero.
     */
    private var boardCount: Int = 0

    init {

        activity = magazineRecyclerView.getActivity()
        val dm = activity.resources.displayMetrics
        // Integer division floors the column count: for example, a 1080 px wide screen with a 300
        // px minimum tile width gives 3 columns.
        spanCount = dm.widthPixels / activity.resources.getDimensionPixelSize(R.dimen.tile_min_width)
        @Suppress("CanBeVal") val layoutManager = GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration(recyclerView.context, spanCount))
        recyclerView.adapter = adapter
        layoutManager.spanSizeLookup = GroupSpanSizeLookup(this, layoutManager)

        recyclerView.addOnAttachStateChangeListener(AttachStateListener(this))

        // Only dragEnabled attaches the touch helper; the separate draggable flag is only passed
        // on to each tile view when bound.
        if (dragEnabled) {
            val touchHelper = ItemTouchHelper(DraggableItemTouchCallback(adapter, layoutManager, true))
            touchHelper.attachToRecyclerView(recyclerView)
        }
    }

    fun setOnMagazineSelectedListener(listener: OnMagazineSelectedListener?) {
        this.selectionListener = listener
    }

    internal fun removeBoardTile(section: Section?) {
        if (section?.remoteId != null) {
            // Matches only board tiles by remote id and removes the first match; a section with a
            // null remote id, or no matching tile, changes nothing.
            val item = items.firstOrNull { it is GroupRow.BoardTile && it.boardInfo.remoteid == section.remoteId }
            if (item != null) {
                items.remove(item)
                adapter.notifyDataSetChanged()
                boardCount = (boardCount - 1).coerceAtLeast(0)
                onBoardCountChanged?.invoke(boardCount)
            }
        }
    }

    private fun notifyTileSelected(tile: GroupRow) {
        this.selectionListener?.run {
            // Header rows are never forwarded, and nothing happens while no listener is set.
            if (tile is GroupRow.MagazineTile || tile is GroupRow.BoardTile) {
                onMagazineSelected(tile)
            }
        }
    }

    fun setContent(magazineList: List<Magazine>, contributorMagazineList: List<Magazine>, boardList: List<TocSection>) {
        fullListLoaded = true
        items.clear()
        magazineList.forEach {
            items.add(GroupRow.MagazineTile(it))
        }
        // A section header is added only when rows already precede it, so with no own magazines
        // the contributor magazines start the grid without a header; for example, two own
        // magazines and one contributor magazine give tile, tile, header, tile. Boards follow the
        // same rule below.
        if (contributorMagazineList.isNotEmpty()) {
            if (items.size > 0) {
                val str = FlipboardManager.instance.appContext.getString(R.string.contributor_magazines_title)
                items.add(GroupRow.HeaderRow(str))
            }
            contributorMagazineList.forEach {
                items.add(GroupRow.MagazineTile(it))
            }
        }

        if (boardList.isNotEmpty()) {
            boardCount = boardList.size
            if (items.size > 0) {
                val str = FlipboardManager.instance.appContext.getString(R.string.smart_magazines_title)
                items.add(GroupRow.HeaderRow(str))
            }
            for (boardInfo in boardList) {
                items.add(GroupRow.BoardTile(boardInfo))
            }
        }

        adapter.notifyDataSetChanged()
    }

    fun setMagazines(magazines: List<Magazine>?) {
        // A partial list turns off moving and dragging; a null list leaves the grid empty.
        fullListLoaded = false
        items.clear()
        magazines?.forEach {
            items.add(GroupRow.MagazineTile(it))
        }

        adapter.notifyDataSetChanged()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun scrollToRemoteId(remoteId: String) {
        // Only the first magazine or board tile with this remote id is scrolled to; headers are
        // skipped and no match means no scroll.
        val childCount = items.size
        for (i in 0 until childCount) {
            val item = items[i]
            if (item is GroupRow.MagazineTile && item.magazine.remoteid == remoteId) {
                recyclerView.scrollToPosition(i)
                break
            } else if (item is GroupRow.BoardTile && item.boardInfo.remoteid == remoteId) {
                recyclerView.scrollToPosition(i)
                break
            }
        }
    }

    private fun showTileMenu(tile: GroupRow, position: Int, view: View) {
        val popupMenu = PopupMenuWrapper(activity, view)

        if (tile is GroupRow.MagazineTile) {
            val magazine = tile.magazine
            if (canMoveToTop(tile) && position != 0) {
                popupMenu.addItem(R.string.action_sheet_move_to_top) {
                    // The list and adapter change before the server call, which passes null as the
                    // preceding magazine, as onDragFinished does for a drop at position 0.
                    items.add(0, items.removeAt(position))
                    adapter.notifyItemMoved(position, 0)

                    // swap on the server
                    subscribeOnIo(FlipboardManager.instance.flapClient.getApi().moveMagazine(magazine.magazineTarget, null))
                            .subscribe(EmptyObserver())
                }
            }

            val section = FlipboardManager.instance.user.getOrCreateSection(magazine.remoteid, magazine.feedType, magazine.title, magazine.service, magazine.imageURL, false)
            // The edit entry appears only when the current user authored the magazine.
            if (FlipboardManager.instance.user.uid == magazine.author.userid) {
                val menuText = StringFormatter.format(activity.getString(R.string.action_sheet_edit_section_format), magazine.title)
                popupMenu.addItem(menuText, EditMagazineAction(section, magazine, this, tile, position))
            }

            SectionMenu.addSectionActions(popupMenu, activity, section, UsageEvent.MethodEventData.overflow_menu, "profile", false)

        } else if (tile is GroupRow.BoardTile) {
            val boardInfo = tile.boardInfo
            // A board tile with a null boardId adds no entries.
            if (boardInfo.boardId != null) {
                // An existing section for the board is reused; otherwise a new one is built from
                // the board info and marked as a board feed.
                val section = FlipboardManager.instance.user.findSection(boardInfo.remoteid) ?: Section(boardInfo).also { it.tocSection.feedType = Section.TYPE_BOARD }
                // Boards without a root topic get an edit entry; those with one get a personalize
                // entry instead.
                if (boardInfo.rootTopic == null) {
                    val menuText = StringFormatter.format(activity.getString(R.string.action_sheet_edit_section_format), boardInfo.title)
                    popupMenu.addItem(menuText, EditBoardAction(section, this, tile, position))
                } else {
                    popupMenu.addItem(R.string.magazine_menu_personalize, onClick = PersonalizeBoardAction(section, this, tile, position))
                }

                SectionMenu.addSectionActions(popupMenu, activity, section, UsageEvent.MethodEventData.overflow_menu, "profile")
            }
        }

        popupMenu.show()
    }

    private fun canMoveToTop(tile: GroupRow) =
            fullListLoaded &&
                    tile is GroupRow.MagazineTile &&
                    tile.magazine.author.userid == FlipboardManager.instance.user.uid

    internal fun loadBoardInfo(section: Section) {
        // Fetches on the IO scheduler and applies the result on the main thread.
        subscribeOnIo(FlipboardManager.instance.flapClient.getApi().getBoardInfo(section.boardId))
                .observeOnMainThread()
                .doOnNext {
                    // The first result replaces the board tile matching the section's remote id;
                    // if that tile is no longer in items, nothing changes.
                    val boardInfo = it.results.first()
                    val item = items.firstOrNull { it is GroupRow.BoardTile && it.boardInfo.remoteid == section.remoteId }
                    val index = items.indexOf(item)
                    if (item != null) {
                        items[index] = GroupRow.BoardTile(boardInfo)
                        adapter.notifyDataSetChanged()
                    }
                }
                .subscribe(EmptyObserver())
    }

    /**
     * Rows come straight from the controller's items list, and the drag callbacks reorder that
     * same list.
     */
    internal inner class MagazineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DraggableItemTouchCallback.DraggableItemTouchHelperAdapter {

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is MagazineTileViewHolder) {
                holder.bind(items[position], position)
            } else if (holder is HeaderViewHolder) {
                holder.bind(items[position] as GroupRow.HeaderRow)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A row viewType of 0 gets a header holder; any other value gets a tile holder, which
            // is shared by magazines and boards.
            return when (viewType) {
                0 -> HeaderViewHolder(parent)
                else -> MagazineTileViewHolder(parent)
            }
        }

        override fun onItemMoved(draggedViewHolder: RecyclerView.ViewHolder, hoverOverViewHolder: RecyclerView.ViewHolder) {
            // move in the middle of the drag, just update the UI for snappyness
            val fromPosition = draggedViewHolder.adapterPosition
            val toPosition = hoverOverViewHolder.adapterPosition
            // Called for each step of a drag, so the row moves one hover target at a time; the
            // server is told only once the drag ends, in onDragFinished.
            items.add(toPosition, items.removeAt(fromPosition))
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onItemSwiped(position: Int) {

        }

        override fun onDragFinished(draggedPosition: Int, draggedItemViewHolder: RecyclerView.ViewHolder, dropPosition: Int, dropPositionViewHolder: RecyclerView.ViewHolder) {
            // this is where we should persist the change
            val displacedItem = items[draggedItemViewHolder.adapterPosition]
            // The dragged row is read at its holder's current position, which already reflects
            // every move made during the drag.
            val remoteId = (displacedItem as GroupRow.MagazineTile).magazine.magazineTarget
            // The preceding magazine is the row just above the drop position, or null at position
            // 0; for example, a drop at 3 sends the magazine at index 2 as the predecessor.
            val previousRemoteId = if (dropPosition == 0) null else (items[dropPosition - 1] as GroupRow.MagazineTile).magazine.magazineTarget

            subscribeOnIo(FlipboardManager.instance.flapClient.getApi().moveMagazine(remoteId, previousRemoteId))
                    .subscribe(EmptyObserver())
        }

        override fun canDragItem(viewHolder: RecyclerView.ViewHolder): Boolean {
            // Only the current user's own magazines can be dragged, and only after setContent;
            // headers and boards cannot.
            return canMoveToTop(items[viewHolder.adapterPosition])
        }

        private inner class MagazineTileViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(MagazineTileView(parent.context)) {
            private val tileView: MagazineTileView = itemView as MagazineTileView
            private val actionMenu: View by bindViewHolderProperty(R.id.magazine_tile_options)

            private lateinit var currentItem: GroupRow
            private var position = 0

            init {
                // Listeners are set once per holder and read currentItem at click time, so a
                // recycled holder acts on whatever row it was last bound to.
                tileView.setOnClickListener {
                    notifyTileSelected(currentItem)
                }

                // The menu uses adapterPosition at click time rather than the stored position, so
                // it follows moves made since binding.
                actionMenu.setOnClickListener { showTileMenu(currentItem, adapterPosition, actionMenu) }
            }

            fun bind(magazineGridItem: GroupRow, position: Int) {
                currentItem = magazineGridItem
                this.position = position
                // Placeholders cycle by position: with, say, 3 placeholders, position 7 uses the
                // one at index 1.
                tileView.bindGridItem(magazineGridItem,
                        fullListLoaded,
                        draggable,
                        SectionMenu.tocTilePlaceholders[position % SectionMenu.tocTilePlaceholders.size])
            }
        }

        private inner class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.magazine_grid_header, parent, false)) {
            private val headerTextView: TextView by bindViewHolderProperty(R.id.magazine_grid_header_text)

            fun bind(headerRow: GroupRow.HeaderRow) {
                headerTextView.text = headerRow.title
            }
        }
    }

    interface OnMagazineSelectedListener {
        fun onMagazineSelected(tile: GroupRow)
    }

}
