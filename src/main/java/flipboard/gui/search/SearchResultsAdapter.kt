/*
 * Shows search results in a RecyclerView, where each ListItem's viewType picks a view holder and
 * onBindViewHolder casts the item to the result type that holder expects. The adapter owns a
 * single items list: setItems replaces it outright, appendItems adds to the end, and
 * replaceMoreItems splices a list in at one position. Each of these sends the matching
 * RecyclerView change notice. Holders keep the item and position they last bound, so the listeners
 * created in their init blocks can read them. Those listeners can reach the adapter's callbacks
 * through each holder's adapter property, while general rows call onItemClicked directly.
 */
package flipboard.gui.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.StringFormatter
import app.ui.getColor
import app.ui.setTextOrHide
import flipboard.gui.FLBusyView
import flipboard.gui.FLMediaView
import flipboard.gui.TopicTagView
import flipboard.gui.UsernameTextView
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SearchResultItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * The six callbacks are internal so the inner holders can reach them. This happens directly in
 * ViewHolderGeneral, or through the adapter property that the other inner holders expose to their
 * click listeners.
 */
class SearchResultAdapter(internal val onSeeMoreSearch: (String, String, Int) -> Unit, internal val onSeeMoreNavigate: (String) -> Unit, internal val onSeeMoreSocial: (String, Int) -> Unit, internal val onItemClicked: (Int, SearchResultItem) -> Unit, internal val onSocialMoreItemClicked: (String) -> Unit, internal val onReachEndOfList: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty. The shown updates never change this list in place; each one assigns a new list
     * to it.
     */
    private var items: List<ListItem> = listOf()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The number returned here is the one onCreateViewHolder switches on, so an item's viewType
     * decides which holder class later receives it in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast below assumes that the item's viewType led onCreateViewHolder to the matching
        // holder. If an item paired with ViewHolderStory is not a StoryResultItem, the cast throws
        // ClassCastException.
        val u = items[position]
        when {
            holder is ViewHolderTopicTag -> holder.bind(u as TopicTagResultItem, position)
            holder is ViewHolderMagazine -> holder.bind(u as MagazineResultItem, position)
            holder is ViewHolderStory -> holder.bind(u as StoryResultItem, position)
            holder is ViewHolderGeneral -> holder.bind(u as GeneralResultItem, position)
            holder is ViewHolderHeader -> holder.bind(u as HeaderResultItem)
            holder is ViewHolderMore -> holder.bind(u as MoreResultItem, position)
            // No-results, loading and fetching holders match no branch here, so binding them does
            // nothing; their content is fixed when they are created.
            holder is ViewHolderMoreNavigate -> holder.bind(u as MoreNavigateResultItem)
        }
    }

    /**
     * Any viewType not listed falls through to ViewHolderGeneral, so unknown numbers still get a
     * row instead of an error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            0 -> ViewHolderTopicTag(parent)
            1 -> ViewHolderMagazine(parent)
            9 -> ViewHolderStory(parent)
            5 -> ViewHolderHeader(parent)
            3 -> ViewHolderMore(parent)
            4 -> ViewHolderMoreNavigate(parent)
            6 -> ViewHolderNoResults(parent)
            8 -> ViewHolderLoading(parent)
            10 -> ViewHolderFetching(parent)
            else -> ViewHolderGeneral(parent)
        }

        return holder
    }

    /**
     * Replaces the single row at position with moreItems. For example, with 5 items, position 2
     * and 3 new items: take(2) keeps rows 0 and 1, the 3 new rows follow, and takeLast(5 - 3 = 2)
     * keeps the old rows 3 and 4, for 7 rows in total. Position must lie between 0 and size - 1,
     * because a larger value gives takeLast a negative count.
     */
    fun replaceMoreItems(moreItems: List<ListItem>, position: Int): List<ListItem> {
        val itemsUpdated = ArrayList<ListItem>()

        val itemsBeforePosition = items.take(position)
        itemsUpdated.addAll(itemsBeforePosition)
        itemsUpdated.addAll(moreItems)
        val itemsAfterPosition = items.takeLast(itemCount - (position + 1))
        itemsUpdated.addAll(itemsAfterPosition)
        items = itemsUpdated

        // The removal notice is sent before the insertion notice, so RecyclerView first drops the
        // one old row and then inserts the new rows at the same index.
        notifyItemRemoved(position)
        notifyItemRangeInserted(position, moreItems.size)
        return items
    }

    /**
     * Stores the given list as is, without copying it, and tells RecyclerView that everything
     * changed, which rebinds every visible row.
     */
    fun setItems(resultItems: List<ListItem>) {
        items = resultItems
        notifyDataSetChanged()
    }

    fun appendItems(addedItems: List<ListItem>): List<ListItem> {
        // The old count is the index of the first appended row. With 4 items and 2 added, the
        // insertion is reported at 4 with a count of 2.
        val positionInserted = itemCount

        val itemsUpdated = ArrayList<ListItem>()
        itemsUpdated.addAll(items)
        itemsUpdated.addAll(addedItems)
        items = itemsUpdated

        notifyItemRangeInserted(positionInserted, addedItems.size)
        return items
    }

    private class ViewHolderHeader(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_header_item, parent, false)) {

        private val titleView: TextView = itemView.findViewById(R.id.search_result_header_title) as TextView
        private val separatorView: View = itemView.findViewById(R.id.search_result_header_separator)

        fun bind(headerItem: HeaderResultItem) {
            // The title is always shown in upper case, whatever case the item's title uses.
            titleView.text = headerItem.title.toUpperCase()
            separatorView.visibility = if (headerItem.showSeparator) View.VISIBLE else View.GONE
        }
    }

    inner class ViewHolderMore(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_more_item, parent, false)) {

        private val textView: TextView = itemView.findViewById(R.id.search_result_more_item_text) as TextView
        /**
         * Recycled holders overwrite this and position on every bind. The MoreClickListener gets
         * the holder itself, so it reads whatever was bound last.
         */
        internal var moreItem: MoreResultItem? = null
        internal var position: Int = 0
        internal val adapter: SearchResultAdapter
            get() = this@SearchResultAdapter

        init {
            itemView.setOnClickListener(MoreClickListener(this))
        }

        fun bind(moreItem: MoreResultItem, position: Int) {
            this.moreItem = moreItem
            this.position = position
            // With isLabelSet, the label is shown verbatim. Otherwise the label is treated as the
            // count and formatted into the see-all string.
            textView.text = if (moreItem.isLabelSet) {
                moreItem.label
            } else {
                val count = moreItem.label
                val countFormatted = StringFormatter.format(itemView.context.resources.getString(R.string.see_all_search_results), count)
                countFormatted
            }
        }
    }

    inner class ViewHolderMoreNavigate internal constructor(
        parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_more_item, parent, false)) {

        private val textView: TextView = itemView.findViewById(R.id.search_result_more_item_text) as TextView
        internal var moreItem: MoreNavigateResultItem? = null
        internal val adapter: SearchResultAdapter
            get() = this@SearchResultAdapter

        init {
            itemView.setOnClickListener(MoreNavigateClickListener(this))
        }

        fun bind(moreItem: MoreNavigateResultItem) {
            this.moreItem = moreItem
            // Unlike ViewHolderMore, this row always formats the see-all string with the item's
            // query and has no verbatim label case.
            textView.text = StringFormatter.format(itemView.context.resources.getString(R.string.see_all_search_results), moreItem.query)
        }
    }

    private class ViewHolderLoading(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_loading_view, parent, false)) {

        /**
         * The spinner is tinted brand red and made visible once, when the holder is created. No
         * per-position binding happens.
         */
        init {
            val spinner = itemView.findViewById(R.id.search_result_loading_spinner) as FLBusyView
            val busyDrawable = spinner.indeterminateDrawable
            busyDrawable.colorFilter = ColorUtils.colorFilterForResource(parent.context, R.color.brand_red)
            spinner.visibility = View.VISIBLE
        }
    }

    /**
     * Inflates a fixed layout with nothing to bind.
     */
    private class ViewHolderNoResults(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_no_results_item, parent, false))

    inner class ViewHolderTopicTag(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_topic_item, parent, false)) {

        private val topicTagView: TopicTagView = itemView.findViewById(R.id.search_result_topic_tag) as TopicTagView
        internal var resultItem: SearchResultItem? = null
        internal var position: Int = 0
        internal val adapter: SearchResultAdapter
            get() = this@SearchResultAdapter

        init {
            itemView.setOnClickListener(TopicTagClickListener(this))
        }

        /**
         * Stores the wrapped SearchResultItem rather than the TopicTagResultItem, so the click
         * listener works with the underlying result.
         */
        fun bind(topicTagItem: TopicTagResultItem, position: Int) {
            resultItem = topicTagItem.resultItem
            this.position = position
            topicTagView.setTopicText(topicTagItem.resultItem.title)
        }
    }

    inner class ViewHolderMagazine(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_magazine_item, parent, false)) {

        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_magazine_image_view) as FLMediaView
        private val titleView: TextView = itemView.findViewById(R.id.search_result_magazine_title_text) as TextView
        private val authorView: TextView = itemView.findViewById(R.id.search_result_magazine_author_text) as TextView
        private val metricsView: TextView = itemView.findViewById(R.id.search_result_magazine_metrics_text) as TextView
        internal var resultItem: SearchResultItem? = null
        internal var position: Int = 0
        internal val adapter: SearchResultAdapter
            get() = this@SearchResultAdapter

        init {
            itemView.setOnClickListener(MagazineClickListener(this))
        }

        fun bind(magazineItem: MagazineResultItem, position: Int) {
            resultItem = magazineItem.resultItem
            this.position = position
            // The light gray box shows while the cover image loads.
            ImageManager.createLoader(itemView.context)
                    .placeholder(R.drawable.light_gray_box)
                    .load(magazineItem.resultItem.imageURL)
                    .into(imageView)
            titleView.text = magazineItem.resultItem.title

            val author = magazineItem.resultItem.magazineAuthor
            // A byline is built only when magazineAuthor is non-null and non-empty; otherwise
            // attributionText is null.
            val attributionText = if (author?.isNotEmpty() == true) StringFormatter.format(itemView.context.getString(R.string.toc_magazine_byline), author) else null
            setTextOrHide(authorView, attributionText)
            setTextOrHide(metricsView, magazineItem.resultItem.metricsDisplay)
        }
    }

    private inner class ViewHolderGeneral(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_general_item, parent, false)) {

        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_general_image_view) as FLMediaView
        private val titleView: UsernameTextView = itemView.findViewById(R.id.search_result_general_title_text) as UsernameTextView
        private val subtitleView: TextView = itemView.findViewById(R.id.search_result_general_subtitle_text) as TextView
        private var generalItem: GeneralResultItem? = null
        private var position: Int = 0

        init {
            // Reads generalItem and position when the click happens, not when the holder is
            // created, so a recycled holder reports its latest binding. A click before the first
            // bind does nothing, because generalItem is still null.
            itemView.setOnClickListener { generalItem?.let { onItemClicked(position, it.resultItem) } }
        }

        fun bind(generalItem: GeneralResultItem, position: Int) {
            this.generalItem = generalItem
            this.position = position
            val resultItem = generalItem.resultItem
            // Favicon results use the small icon size and all others use the standard result image
            // size. The width and height are set on every bind because a recycled holder keeps the
            // layout params of the item it showed before.
            val dimension = if (resultItem.isFavicon) R.dimen.small_icon_size else R.dimen.search_result_item_image_size
            val imageSize = itemView.context.resources.getDimensionPixelSize(dimension)
            imageView.layoutParams = imageView.layoutParams.apply {
                width = imageSize
                height = imageSize
            }

            // With no image URL, the profile icon is set directly so that the previous item's
            // image does not stay on a recycled view.
            if (resultItem.imageURL != null) {
                ImageManager.createLoader(itemView.context)
                        .placeholder(R.drawable.icon_profile_down)
                        .load(resultItem.imageURL)
                        .into(imageView)
            } else {
                imageView.setImageResource(R.drawable.icon_profile_down)
            }

            titleView.text = resultItem.title
            titleView.setVerifiedType(resultItem.verifiedType)
            setTextOrHide(subtitleView, resultItem.description)
        }
    }

    inner class ViewHolderStory(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_story_item, parent, false)) {

        private val imageView: FLMediaView = itemView.findViewById(R.id.search_result_story_image_view) as FLMediaView
        private val titleView: TextView = itemView.findViewById(R.id.search_result_story_title_text) as TextView
        private val attributionView: TextView = itemView.findViewById(R.id.search_result_story_attribution_text) as TextView
        internal var postItem: PostItem<FeedItem>? = null
        internal var section: Section? = null
        internal val adapter: SearchResultAdapter
            get() = this@SearchResultAdapter

        init {
            itemView.setOnClickListener(StoryClickListener(this))
        }

        fun bind(storyItem: StoryResultItem, position: Int) {
            // section must be assigned before buildAttribution below, which reads this property.
            // Likewise, this.postItem is set before that call supplies its legacyItem.
            this.section = storyItem.section
            val postItem = storyItem.postItem
            titleView.text = postItem.title
            // Stories with a null or empty image list show the gray placeholder in the image view.
            val image = postItem.images?.firstOrNull()
            if (image != null) {
                ImageManager.createLoader(itemView.context).load(image).into(imageView)
            } else {
                imageView.setImageResource(R.drawable.light_gray_box)
            }

            this.postItem = postItem
            val color = getColor(itemView.context, R.color.gray_medium)
            val attribution = AvatarLoader.buildAttribution(itemView.context, section, this.postItem?.legacyItem, color, true, false, false)
            setTextOrHide(attributionView, attribution)

            // The last story in the list has been bound: let the caller load more.
            if (position == items.size - 1) {
                // Posting defers the runnable until after the current bind, instead of running it
                // inside onBindViewHolder. The check fires only when the last row is a story, so a
                // different last row never triggers it from here.
                itemView.post(StoryCallbackRunnable(this))
            }
        }
    }

    /**
     * Inflates a fixed fetching layout; it has no bind method and no click listener.
     */
    private class ViewHolderFetching(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_fetching_item, parent, false))
}
