/*
 * A vertical RecyclerView that shows topics as rows of up to four tag views, mixed with header
 * rows, while row building and selection live in a TopicPickerRowManager. setup must run first: it
 * creates the manager with the given width and layouts, then attaches the adapter; until then
 * setTopics, appendSearchResults, collapseList and clearPicker do nothing, and the adapter reports
 * zero items. Tapping a tag toggles it through the manager and reports the full selection map to
 * onSelectedTopicsChangedListener.
 */
package flipboard.gui.board

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import flipboard.gui.FLTextView
import flipboard.gui.TopicTagView
import flipboard.gui.bindView
import flipboard.gui.bindViews
import flipboard.model.TopicInfo
import java.util.HashSet

/**
 * Vertical list of topic rows and header rows. Nothing is shown until setup creates
 * the list and attaches the adapter.
 */
class TopicPickerCloud(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {
    internal var topicPickerList: TopicPickerRowManager? = null
    private var touchListener: View.OnTouchListener? = null

    var topicRowLayoutResId = 0

    var onSelectedTopicsChangedListener: OnSelectedTopicsChangedListener? = null

    private var topicPickerListAdapter: TopicPickerListAdapter
    /**
     * Collects the remoteid of every topic bound into a row; it only grows here, and a topic shown
     * twice is stored once.
     */
    val shownTopicsSet: MutableSet<String> = HashSet()

    interface OnSelectedTopicsChangedListener {
        fun onSelectedTopicsChanged(map: Map<String, TopicInfo>, topic: TopicInfo, z: Boolean)
    }

    init {
        setHasFixedSize(true)
        // 1 is LinearLayoutManager.VERTICAL; overScrollMode 2 is View.OVER_SCROLL_NEVER.
        layoutManager = LinearLayoutManager(context, 1, false)
        overScrollMode = 2
        topicPickerListAdapter = TopicPickerListAdapter()
    }

    fun clearPicker() = topicPickerList?.commitPendingTopics()

    fun setup(width: Int, topicRowLayout: Int, topicViewLayout: Int) {
        // Kept so onCreateViewHolder can inflate topic rows with the same layout the manager was
        // given.
        topicRowLayoutResId = topicRowLayout
        topicPickerList = TopicPickerRowManager(topicPickerListAdapter, width, topicRowLayout, topicViewLayout)
        adapter = topicPickerListAdapter
    }

    /**
     * Topics with a null or blank title are dropped before rows are built.
     */
    fun setTopics(topics: List<TopicInfo>) = topicPickerList?.addTopics(topics
            .filter { !it.title.isNullOrBlank() }
    )

    fun appendSearchResults(searchResults: List<TopicInfo>) = topicPickerList?.showSearchResults(searchResults)

    /**
     * The stored listener sees every event before normal dispatch, but its return value is
     * ignored, so it can observe touches without consuming them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Stores the listener instead of passing it to the base View, so it is invoked only through
     * dispatchTouchEvent.
     */
    override fun setOnTouchListener(onTouchListener: View.OnTouchListener) {
        touchListener = onTouchListener
    }

    fun collapseList() = topicPickerList?.hideAll()

    fun notifyDataChanged() = adapter?.notifyDataSetChanged()

    inner class TopicRowViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        private val topicTagViews: List<TopicTagView> by bindViews(R.id.topic_1, R.id.topic_2, R.id.topic_3, R.id.topic_4)

        init {
            topicTagViews.forEach {
                it.setOnClickListener(onClickListener)
                it.touchScalingEnabled = true
            }
        }

        internal fun bindTopicRow(topicRow: TopicPickerRowManager.TopicRow) {
            val topics = topicRow.topics
            // Each row has four fixed slots; a row of two topics shows slots 0 and 1 and hides 2
            // and 3. The tag carries the TopicInfo that the click listener reads back.
            topicTagViews.forEachIndexed { index, topicTagView ->
                if (index < topics.size) {
                    val topicInfo = topics[index]
                    shownTopicsSet.add(topicInfo.remoteid)
                    topicTagView.tag = topicInfo
                    topicTagView.setTopicText(topicInfo.title)
                    topicTagView.isSelected = topicInfo.isSelected
                    topicTagView.visibility = View.VISIBLE
                } else {
                    topicTagView.visibility = View.GONE
                }
            }
        }
    }

    inner class HeaderRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerRowTextView: FLTextView by bindView(R.id.board_related_topic_row_header)
    }

    inner class TopicPickerListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val rowClickListener = View.OnClickListener { view ->
            val topicInfo = view.tag as TopicInfo
            // Without a manager the flag is simply flipped, and the listener then receives an
            // empty selection map.
            topicInfo.isSelected = topicPickerList?.toggleSelection(topicInfo) ?: !topicInfo.isSelected
            view.isSelected = topicInfo.isSelected
            onSelectedTopicsChangedListener?.onSelectedTopicsChanged(topicPickerList?.selectedTopics ?: emptyMap(), topicInfo, topicInfo.isSelected)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            topicPickerList?.run {
                // Type 1 marks a header row; every other type is bound as a topic row.
                if (getItemViewType(position) == 1) {
                    (holder as HeaderRowViewHolder).headerRowTextView.setText((visibleRows[position] as TopicPickerRowManager.HeaderRow).title)
                } else {
                    (holder as TopicRowViewHolder).bindTopicRow(visibleRows[position] as TopicPickerRowManager.TopicRow)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return topicPickerList?.run {
                // A missing manager or out-of-range position yields type 0, which is treated as a
                // topic row.
                visibleRows.getOrNull(position)?.getType()
            } ?: 0
        }

        override fun getItemCount() = topicPickerList?.visibleRows?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 ->
                    HeaderRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.board_related_topic_row_header, parent, false))
                else -> {
                    // Uses the row layout stored by setup, and every topic row shares the
                    // adapter's single click listener.
                    TopicRowViewHolder(LayoutInflater.from(parent.context).inflate(topicRowLayoutResId, parent, false), rowClickListener)
                }
            }
        }
    }


}
