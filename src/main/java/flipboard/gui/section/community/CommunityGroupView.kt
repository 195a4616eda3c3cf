/*
 * Shows a list of Magazine objects as a two-column grid of tiles. setCommunities wraps each
 * magazine in a CommunityGroupItem and replaces the list that the inner adapter reads for its
 * count and bindings. Each tile holder sends tile taps to ProfileClickListener and options taps to
 * OverflowClickListener; both call back through the holder. showOverflowMenu builds a magazine
 * section and fills a popup with SectionMenu's actions.
 */
package flipboard.gui.section.community

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.GridSpacingItemDecoration
import flipboard.gui.MagazineTileView
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.bindViewHolderProperty
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

class CommunityGroupView(internal val activity: FlipboardActivity) {
    private val adapter = CommunityGroupAdapter()
    /**
     * The adapter reads this on every count and bind, and setCommunities only ever replaces it
     * whole.
     */
    private var groups: List<CommunityGroupItem> = emptyList()
    val recyclerView: RecyclerView = RecyclerView(activity).apply {
        // Two vertical spans; the spacing decoration below uses the same count of 2, so gaps line
        // up with the columns.
        layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        addItemDecoration(GridSpacingItemDecoration(context, 2))
        // The qualified name is needed because, inside apply, a bare adapter would mean the
        // RecyclerView's own property.
        adapter = this@CommunityGroupView.adapter
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun setCommunities(communities: List<Magazine>) {
        groups = communities.map { CommunityGroupItem(it) }
        // The whole list is refreshed because old and new items are never compared.
        adapter.notifyDataSetChanged()
    }

    inner class CommunityGroupTileViewHolder internal constructor(parent: ViewGroup) : RecyclerView.ViewHolder(MagazineTileView(parent.context)) {
        /**
         * These getters let the top-level click listeners reach the enclosing view and its
         * activity through the holder.
         */
        internal val activity: FlipboardActivity
            inline get() = this@CommunityGroupView.activity
        internal val outer: CommunityGroupView
            inline get() = this@CommunityGroupView
        internal val actionMenu: View by bindViewHolderProperty(R.id.magazine_tile_options)
        private val tileView = itemView as MagazineTileView
        /**
         * This is set in bind, so reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var groupItem: CommunityGroupItem

        /**
         * Listeners are attached once per holder and read groupItem at click time, so a recycled
         * holder needs no new listeners.
         */
        init {
            tileView.setOnClickListener(ProfileClickListener(this))
            actionMenu.setOnClickListener(OverflowClickListener(this))
        }

        fun bind(groupItem: CommunityGroupItem, position: Int) {
            this.groupItem = groupItem
            // Placeholders cycle by position; with 3 entries, position 4 uses index 4 % 3 = 1.
            val placeholderId = SectionMenu.tocTilePlaceholders[position % SectionMenu.tocTilePlaceholders.size]
            tileView.bindGroupItem(groupItem, true, placeholderId)
        }
    }

    private inner class CommunityGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = groups.size

        /**
         * The cast holds because onCreateViewHolder builds only CommunityGroupTileViewHolder,
         * whatever the viewType.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as CommunityGroupTileViewHolder).bind(groups[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityGroupTileViewHolder = CommunityGroupTileViewHolder(parent)
    }

    internal fun showOverflowMenu(groupItem: CommunityGroupItem, anchor: View) {
        val popupMenu = PopupMenuWrapper(activity, anchor)
        val magazine = groupItem.magazine
        val section = FlipboardManager.instance.user.createMagazineSection(
                magazine.remoteid,
                magazine.feedType,
                magazine.title,
                magazine.service,
                magazine.imageURL,
                false
        )
        // showDelete = false leaves delete out of this menu.
        SectionMenu.addSectionActions(popupMenu, activity, section, UsageEvent.MethodEventData.overflow_menu, "profile", showDelete = false)
        popupMenu.show()
    }
}
