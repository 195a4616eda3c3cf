/*
 * Packs topic tags into rows, by measured pixel width, for the topic picker list adapter.
 * addTopics grows the original list in rows of up to four tags, and showSearchResults builds a
 * separate list with one tag per row. visibleRows hands the adapter whichever list the display
 * state selects, and each state change calls notifyDataSetChanged. Topics picked while searching
 * wait in a pending list. commitPendingTopics moves them to the front of the original list and
 * rebuilds its rows.
 */
package flipboard.gui.board

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.TopicTagView
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager

internal class TopicPickerRowManager(private val adapter: TopicPickerCloud.TopicPickerListAdapter, width: Int, layoutRes: Int, viewRes: Int) {

    private val topics = ArrayList<TopicInfo>()
    /**
     * Keyed by remoteid and shared by both lists, so a selection made in search results persists
     * after returning to the original list.
     */
    val selectedTopics = HashMap<String, TopicInfo>()
    /**
     * rows is what the adapter indexes in the original state; topicRows holds only TopicRow
     * entries, and addTopics tops up its last one before appending.
     */
    private val rows = mutableListOf<ItemRow>()
    private val topicRows = ArrayList<TopicRow>()
    /**
     * Keyed by title, so each distinct title is measured in measureView only once.
     */
    private val widthCache = HashMap<String, Int>()

    private val searchRows = ArrayList<ItemRow>()
    /**
     * Topics selected while search results show; they join the original list only when
     * commitPendingTopics runs.
     */
    private val pendingSearchTopics = ArrayList<TopicInfo>()

    private val remoteIds = HashSet<String>()

    private var displayState: DisplayState = DisplayState.ORIGINAL_LIST

    private val rowWidth: Int
    private val measureView: TopicTagView

    val visibleRows: List<ItemRow>
        get() = when (displayState) {
            TopicPickerRowManager.DisplayState.HIDE_ALL -> mutableListOf()
            TopicPickerRowManager.DisplayState.ORIGINAL_LIST -> rows
            TopicPickerRowManager.DisplayState.SEARCH_RESULTS -> searchRows
        }

    /**
     * The row layout is inflated only to read its horizontal padding; for example, width 1080 with
     * 24 padding on each side leaves a rowWidth of 1032 for tags.
     */
    init {
        val inflater = LayoutInflater.from(FlipboardManager.instance.appContext)
        val tmpParent = inflater.inflate(layoutRes, null) as ViewGroup
        measureView = inflater.inflate(viewRes, tmpParent, false) as TopicTagView
        rowWidth = width - tmpParent.paddingLeft - tmpParent.paddingRight
    }

    fun hideAll() {
        setDisplayState(DisplayState.HIDE_ALL)
    }

    /**
     * Even with nothing pending, this clears the search rows and switches back to the original
     * list.
     */
    fun commitPendingTopics() {
        if (pendingSearchTopics.isNotEmpty()) {
            for (topic in pendingSearchTopics) {
                remoteIds.add(topic.remoteid)
                // Drops the existing copy of each pending topic so it is not listed twice once the
                // pending ones are prepended.
                removeOriginalTopic(topic.remoteid)
            }
            topics.addAll(0, pendingSearchTopics)

            topicRows.clear()
            rows.clear()

            // A copy is needed because fillRow removes the topics it places.
            val pendingTopics = ArrayList(topics)
            // Each pass shrinks the list: on an empty row, fillRow either places the first topic
            // or drops it as too wide.
            while (pendingTopics.isNotEmpty()) {
                val topicRow = TopicRow()
                fillRow(topicRow, pendingTopics, 4)
                topicRows.add(topicRow)
                rows.add(topicRow)
            }
            pendingSearchTopics.clear()
        }
        searchRows.clear()
        setDisplayState(DisplayState.ORIGINAL_LIST)
    }

    /**
     * Only the first topic with a matching remoteid is removed; a null id removes nothing.
     */
    private fun removeOriginalTopic(remoteId: String?) {
        if (remoteId == null) return
        val iterator = topics.iterator()
        while (iterator.hasNext()) {
            val topic: TopicInfo = iterator.next()
            if (remoteId == topic.remoteid) {
                iterator.remove()
                break
            }
        }
    }

    fun showSearchResults(searchResults: List<TopicInfo>) {
        val pendingTopics: MutableList<TopicInfo> = ArrayList(searchResults)
        // Results that are already chosen are marked selected so their tags render that way.
        searchResults.filter { selectedTopics.containsKey(it.remoteid) }
                .forEach { it.isSelected = true }
        searchRows.clear()
        while (pendingTopics.isNotEmpty()) {
            val topicRow = TopicRow()
            fillRow(topicRow, pendingTopics, 1)
            searchRows.add(topicRow)
        }
        setDisplayState(DisplayState.SEARCH_RESULTS)
    }

    private fun setDisplayState(displayState: DisplayState) {
        this.displayState = displayState
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns true only when the topic becomes selected, and quasi topics are never selectable.
     * Deselecting clears isSelected on the stored instance, which may be a different object with
     * the same remoteid.
     */
    fun toggleSelection(topic: TopicInfo): Boolean {
        if (topic.isQuasiTopic) return false
        if (selectedTopics.containsKey(topic.remoteid)) {
            selectedTopics.remove(topic.remoteid)?.isSelected = false
            if (displayState == DisplayState.SEARCH_RESULTS) {
                pendingSearchTopics.remove(topic)
                return false
            }
        } else {
            selectedTopics[topic.remoteid] = topic
            if (displayState == DisplayState.SEARCH_RESULTS) {
                pendingSearchTopics.add(topic)
            }
            return true
        }
        return false
    }

    /**
     * Measure and cache topic width.
     */
    private fun measureTopicWidth(topic: TopicInfo): Int {
        var width = widthCache[topic.title]
        if (width != null) {
            return width
        }
        measureView.setTopicText(topic.title)
        // UNSPECIFIED specs let the tag take its natural size, regardless of the space left in the
        // row.
        measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        width = MarginLayoutGroup.widthWithMargins(measureView)
        widthCache[topic.title] = width
        return width
    }

    /**
     * Only topics whose remoteid is not already in topics are kept, but the entries in pending are
     * not checked against each other.
     */
    fun addTopics(pending: List<TopicInfo>?) {
        if (pending == null) return
        val pendingTopics = mutableListOf<TopicInfo>()
        for (topic in pending) {
            var found = false
            for (oldTopic in topics) {
                if (topic.remoteid == oldTopic.remoteid) {
                    found = true
                    break
                }
            }
            if (!found) {
                pendingTopics.add(topic)
            }
        }

        topics.addAll(pendingTopics)
        // If a topic in pendingTopics is already selected, add it to selectedTopics
        pendingTopics.filter { it.isSelected }
                .forEach { selectedTopics[it.remoteid] = it }

        // Filling the last row first keeps rows packed; for example, a last row holding two tags
        // can take two more before any new row starts.
        if (topicRows.isNotEmpty()) {
            val lastRow = topicRows[topicRows.size - 1]
            val didChange = fillRow(lastRow, pendingTopics, 4)
            if (didChange && displayState == DisplayState.ORIGINAL_LIST) {
                adapter.notifyItemChanged(indexOfRow(lastRow))
            }
        }

        // Captured before appending, so it is the adapter position of the first new row; the count
        // stays zero if everything fit into the last row.
        val insertPosition = rows.size
        var insertedItemCount = 0

        while (pendingTopics.isNotEmpty()) {
            val topicRow = TopicRow()
            fillRow(topicRow, pendingTopics, 4)
            topicRows.add(topicRow)
            rows.add(topicRow)
            insertedItemCount++
        }

        if (displayState == DisplayState.ORIGINAL_LIST) {
            adapter.notifyItemRangeInserted(insertPosition, insertedItemCount)
        }
    }

    /**
     * Pick as many topics from [pending] as fit into [row], at most [maxTopics] per row.
     * The picked topics, and topics too wide for any row, are removed from [pending].
     *
     * @return whether [row] changed
     */
    private fun fillRow(row: TopicRow, pending: MutableList<TopicInfo>, maxTopics: Int): Boolean {
        var didChangeRow = false
        var topic: TopicInfo
        val pendingIter = pending.iterator()
        val removeTopics = mutableListOf<TopicInfo>()
        while (pendingIter.hasNext()) {
            topic = pendingIter.next()
            val width = measureTopicWidth(topic)
            // A tag wider than the whole row can never fit, so it is dropped instead of ending the
            // row.
            if (width > rowWidth) {
                removeTopics.add(topic)
                continue
            }
            val tentativeWidth = row.width + width
            // Stops at the first topic that doesn't fit, so order is kept. For example, with
            // rowWidth 1000, a row at 700 and a 400-wide tag gives 1100, so that topic stays
            // pending for the next row.
            if (row.topics.size >= maxTopics || tentativeWidth > rowWidth) {
                break
            }
            removeTopics.add(topic)
            row.topics.add(topic)
            row.width = tentativeWidth
            didChangeRow = true
        }
        // removeAll removes every entry equal to a placed or dropped topic, not just the first
        // one.
        pending.removeAll(removeTopics)
        return didChangeRow
    }

    /**
     * Scans from the end because addTopics looks up the last topic row; returns -1 when the row is
     * absent.
     */
    private fun indexOfRow(row: ItemRow): Int {
        for (i in rows.size - 1 downTo 0) {
            if (rows[i] === row) {
                return i
            }
        }
        return -1
    }

    interface ItemRow {
        fun getType(): Int

        companion object {
            const val TYPE_TOPIC_ROW = 0
            const val TYPE_HEADER_ROW = 1
        }
    }

    internal class TopicRow : ItemRow {
        override fun getType(): Int {
            return ItemRow.TYPE_TOPIC_ROW
        }

        /**
         * The initial capacity matches the four-tag limit used for the original list.
         */
        val topics: MutableList<TopicInfo> = ArrayList(4)
        /**
         * Sum of the measured widths of topics, which fillRow compares against rowWidth.
         */
        var width = 0
    }

    internal class HeaderRow : ItemRow {
        override fun getType(): Int {
            return ItemRow.TYPE_HEADER_ROW
        }

        var title: String? = null
    }

    enum class DisplayState {
        ORIGINAL_LIST, SEARCH_RESULTS, HIDE_ALL
    }
}
