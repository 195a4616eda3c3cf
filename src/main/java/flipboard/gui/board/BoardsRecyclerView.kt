/*
 * Shows a vertical list that mixes section headers and board rows in one flat list. setBoards
 * replaces the shared boards list and tells the inner adapter to redraw every row. The adapter
 * reads that same list for its count, view types and binding. HeaderInfo items become header rows
 * and every other TopicInfo becomes a board row, so callers must put headers and boards in display
 * order themselves. The TopicInfo subclasses mark custom boards, headers and related search
 * results, and those marks choose the colors and the subtitle text.
 */
package flipboard.gui.board

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.setTextOrHide
import flipboard.gui.HeaderSpacingItemDecoration
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.bindViewResId
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.bindViewStringLazy
import flipboard.gui.section.AvatarLoader
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager

class BoardsRecyclerView
constructor(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val followersFormat by bindViewStringLazy(R.string.share_this_passion_format)
    private val withOneAndMoreFormat by bindViewStringLazy(R.string.vertical_description_with_1_topic)
    private val withTwoAndMoreFormat by bindViewStringLazy(R.string.vertical_description_with_2_topics)
    private val marginBetweenGroups by bindViewResIdLazy(R.dimen.item_space_overflow)
    // Colors come in two sets: the default pair for ordinary rows and the gray pair for rows
    // flagged as related results.
    private val defaultHeaderColor by bindViewResId(R.color.brand_red)
    private val defaultItemColor by bindViewResId(R.color.black)
    private val relatedHeaderColor by bindViewResId(R.color.gray_medium)
    private val relatedItemColor by bindViewResId(R.color.gray)

    // Created once and attached in init; as an inner class it reads boards from this view, so it
    // always sees the latest list.
    private val boardsAdapter = BoardsListAdapter()

    // Headers and boards are interleaved here in display order; the adapter's positions index
    // straight into this list.
    private var boards: List<TopicInfo> = emptyList()

    var onBoardClick: ((TopicInfo) -> Unit)? = null

    init {
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        setHasFixedSize(true)
        setLayoutManager(LinearLayoutManager(getContext(), VERTICAL, false))
        addItemDecoration(HeaderSpacingItemDecoration(VERTICAL, getResources().getDimensionPixelSize(R.dimen.home_carousel_scrolling_item_border_inside)))
        setOverScrollMode(View.OVER_SCROLL_NEVER)
        setAdapter(boardsAdapter)
    }

    // Keeps the caller's list reference without copying it, and refreshes all rows at once, so no
    // per-item change animations run.
    fun setBoards(boardsList: List<TopicInfo>) {
        boards = boardsList
        boardsAdapter.notifyDataSetChanged()
    }

    /**
     * Marker class to identify custom created boards.
     */
    class CustomBoardInfo(title: String) : TopicInfo() {
        init {
            this.title = title
        }
    }

    /**
     * Represent section header info.
     */
    class HeaderInfo
    constructor(title: String, val isRelatedResult: Boolean = false) : TopicInfo() {
        init {
            this.title = title
        }
    }

    /**
     * Marker class to identify related search results.
     */
    class SearchResultTopicInfo(
        val isRelatedResult: Boolean
    ) : TopicInfo()

    inner class BoardsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val headerViewType = 0
        private val boardViewType = 1

        override fun getItemCount(): Int {
            return boards.size
        }

        /**
         * Only HeaderInfo gets the header type; CustomBoardInfo and SearchResultTopicInfo fall
         * through to board rows.
         */
        override fun getItemViewType(position: Int): Int {
            val item = boards[position]
            return if (item is HeaderInfo) headerViewType else boardViewType
        }

        /**
         * The cast to HeaderInfo holds because getItemViewType gave this position the header type,
         * and onCreateViewHolder turned that type into a HeaderViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderViewHolder) {
                holder.bind(boards[position] as HeaderInfo, position)
            } else if (holder is BoardViewHolder) {
                holder.bind(boards[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headerViewType) HeaderViewHolder(parent) else BoardViewHolder(parent)
        }
    }

    internal inner class BoardViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_item, parent, false)) {

        /**
         * Exposes the outer view to code that holds only this holder.
         */
        val boardsRecyclerView: BoardsRecyclerView
            get() = this@BoardsRecyclerView

        val titleTextView by bindViewHolderProperty<TextView>(R.id.board_item_title)
        val subtitleTextView by bindViewHolderProperty<TextView>(R.id.board_item_subtitle)

        init {
            // There is one listener per holder, created at inflation; holders are recycled, so
            // bind records the current board in itemView.tag.
            itemView.setOnClickListener(BoardClickListener(this))
        }

        internal fun bind(board: TopicInfo) {
            titleTextView.setTextColor(
                if (board is SearchResultTopicInfo && board.isRelatedResult) {
                    relatedItemColor
                } else {
                    defaultItemColor
                }
            )
            titleTextView.text = board.title

            val subsections = board.subsections
            // Branches are checked in order. Custom boards get an empty or placeholder summary,
            // depending on whether the topic locale matches. Boards without subsections show a
            // follower count if they have at least one follower, otherwise null. Two or more
            // subsections name the first two, and exactly one names that one. For example,
            // subsections [A, B, C] use the two-topic format with A and B.
            val subtle: String? = when {
                board is CustomBoardInfo -> {
                    if (FlipboardManager.instance.isTopicLocaleMatch) {
                        ""
                    } else {
                        context.getString(R.string.vertical_create_placeholder_summary)
                    }
                }
                subsections == null || subsections.isEmpty() -> {
                    if (board.followers >= 1) {
                        StringFormatter.formatFromString(
                            followersFormat,
                            AvatarLoader.formatCountHuman(board.followers)
                        )
                    } else {
                        /** show no subtitle */
                        null
                    }
                }
                // This branch is reached only with a non-null, non-empty list, so size > 1 means
                // at least two entries and the else branch has exactly one.
                subsections.size > 1 -> StringFormatter.formatFromString(
                    withTwoAndMoreFormat,
                    subsections[0].title,
                    subsections[1].title
                )
                else -> StringFormatter.formatFromString(
                    withOneAndMoreFormat,
                    subsections[0].title
                )
            }

            subtitleTextView.setTextOrHide(subtle)
            // The tag records which board this recycled view now shows.
            itemView.tag = board
        }
    }

    private inner class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.board_list_header,
            parent,
            false
        )
    ) {
        val titleTextView by bindViewHolderProperty<TextView>(R.id.board_list_header_title)

        fun bind(headerInfo: HeaderInfo, position: Int) {
            // The cast relies on RecyclerView.LayoutParams extending MarginLayoutParams.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is set on every bind because holders are recycled. The header at position
            // 0 gets no top gap, and every later header gets marginBetweenGroups to separate the
            // groups.
            layoutParams.topMargin = if (position > 0) marginBetweenGroups else 0

            titleTextView.setTextColor(
                if (headerInfo.isRelatedResult) {
                    relatedHeaderColor
                } else {
                    defaultHeaderColor
                }
            )
            titleTextView.text = headerInfo.title
        }
    }
}
