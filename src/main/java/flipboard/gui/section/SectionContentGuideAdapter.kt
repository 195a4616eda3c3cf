package flipboard.gui.section

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.getColor
import app.ui.setTextOrHide
import app.ui.tint
import flipboard.util.ImageManager

/**
 * An adapter for a RecyclerView that displays a table of contents for a section.
 */
class SectionContentGuideAdapter : RecyclerView.Adapter<SectionContentGuideAdapter.SectionContentGuideViewHolder>() {
    /** The data for each row's view holder.  */
    var items: List<SidebarEntry> = listOf()

    override // android.support.v7.widget.RecyclerView.Adapter
    fun getItemCount(): Int = items.size

    /** Maps a row's item type to a view type supported by the RecyclerView. At the moment, item type == view type.  */
    override fun getItemViewType(position: Int): Int = items[position].type

    override // android.support.v7.widget.RecyclerView.Adapter
    fun onBindViewHolder(holder: SectionContentGuideViewHolder, position: Int) = holder.bind(items[position])

    override // android.support.v7.widget.RecyclerView.Adapter
    /**
     * Only types 0 and 1 are handled and any other type throws. Each bind casts or matches on the
     * entry's class, so type 0 must only be used for HeaderItem entries.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionContentGuideViewHolder = when (viewType) {
        0 -> HeaderRowViewHolder(parent)
        1 -> ItemRowViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    /** Base class for all view holders used by this adapter.  */
    abstract class SectionContentGuideViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** Binds a data object to this view holder.  */
        abstract fun bind(item: SidebarEntry)
    }

    /** Custom view holder for header rows.  */
    class HeaderRowViewHolder constructor(parent: ViewGroup) : SectionContentGuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false)) {
        private val title: TextView
        private val action: TextView

        override // flipboard.gui.section.SectionContentGuideAdapter.SectionContentGuideViewHolder
        fun bind(item: SidebarEntry) {
            // Throws ClassCastException if an entry that is not a HeaderItem reports view type 0.
            with(item as HeaderItem) {
                this@HeaderRowViewHolder.title.text = this.title
                setTextOrHide(this@HeaderRowViewHolder.action, this.subtitle)
                // Holders are recycled, so the listener is replaced on every bind so clicks go to
                // the current item.
                this@HeaderRowViewHolder.action.setOnClickListener(HeaderClickListener(item))
            }
        }

        /**
         * Runs at construction. The inflated layout must contain both IDs, or the cast of a null
         * view throws.
         */
        init {
            title = itemView.findViewById(R.id.list_header_title) as TextView
            action = itemView.findViewById(R.id.list_header_action) as TextView
        }
    }

    /** Custom view holder for item rows.  */
    class ItemRowViewHolder constructor(parent: ViewGroup) : SectionContentGuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false)) {
        private val icon: ImageView
        private val badge: AttributionBadgeView
        private val title: TextView
        private val description: TextView
        private val action: ImageView

        override // flipboard.gui.section.SectionContentGuideAdapter.SectionContentGuideViewHolder
        fun bind(item: SidebarEntry) {
            when (item) {
                is ActionItem -> {
                    this.icon.setImageResource(item.tagResId)
                    // Hidden explicitly because a recycled view may still show a badge from an
                    // earlier twitter row.
                    this.badge.setVisibility(View.GONE)
                    this.title.text = item.actionName
                    setTextOrHide(this.description, item.value)

                    // Disable action button
                    this.action.setVisibility(View.GONE)

                    // Click target for the row
                    this.itemView.setOnClickListener(ActionItemClickListener(item))
                }

                is SidebarItem -> {
                    val loader = ImageManager.createLoader(this.itemView.context)
                    val manager = loader.placeholder(item.imagePlaceholder)
                    // The placeholder is set first; the highlight is added only for highlighted
                    // items.
                    val imageManager = if (item.isHighlighted) manager.highlight() else manager
                    imageManager.load(item.image).into(this.icon)

                    // The badge appears only when the service is exactly "twitter". Every other
                    // row hides it again after recycling.
                    if (item.service == "twitter") {
                        this.badge.setAttribution(AttributionBadgeView.AttributionType.TWEET)
                        this.badge.setVisibility(View.VISIBLE)
                    } else {
                        this.badge.setVisibility(View.GONE)
                    }

                    this.title.text = item.title
                    setTextOrHide(this.description, item.subtitle)

                    // Click listener for primary action
                    this.itemView.setOnClickListener(SidebarItemClickListener(item))

                    // Decorate action button if this item has an action
                    if (item.actionIconResId != 0) {
                        // A resource ID of 0 means the item has no action icon, so this runs only
                        // for a real ID.
                        var drawable: Drawable? = ContextCompat.getDrawable(this.itemView.getContext(), item.actionIconResId)
                        // Tints only when the drawable loaded and a color resource is given.
                        // Otherwise the icon is drawn untinted, and a null drawable clears the
                        // image.
                        if (drawable != null && item.actionIconColorResId != 0) {
                            drawable = tint(drawable, getColor(this.itemView.context, item.actionIconColorResId))
                        }
                        this.action.setImageDrawable(drawable)
                        this.action.setVisibility(View.VISIBLE)
                    } else {
                        this.action.setVisibility(View.GONE)
                    }

                    // Add a click listener that performs the secondary action
                    this.action.setOnClickListener(ActionClickListener(item))
                }

                // Title rows (type 0) are bound by HeaderRowViewHolder.
                is HeaderItem -> Unit
            }
        }

        init {
            // The views must have these exact classes, including AttributionBadgeView, or
            // construction fails on the cast.
            icon = itemView.findViewById(R.id.list_item_icon) as ImageView
            badge = itemView.findViewById(R.id.list_item_icon_badge) as AttributionBadgeView
            title = itemView.findViewById(R.id.list_item_title) as TextView
            description = itemView.findViewById(R.id.list_item_description) as TextView
            action = itemView.findViewById(R.id.list_item_action) as ImageView
        }
    }
}
