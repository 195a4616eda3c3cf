package flipboard.service

import flipboard.model.FeedItem

/**
 * The state of one feed fetch (refresh or load-more) of a section: the items received so far,
 * and whether the fetch completed, brought new items, and had its end announced.
 */
class LikeFailureMessages(val items: MutableList<FeedItem>, val isRefresh: Boolean) : UpdateFlag {
    /** Set when the end-of-stream item arrived, which announced the end of the fetch too. */
    override var isComplete = false
        set(value) { field = value; if (value) done = true }

    /** Set on a refresh when the newest item is not the one the section showed first. */
    var hasNewItems = false

    /** Set once the end of the fetch was announced to the section. */
    @Volatile
    var done = false

    override fun get(): Boolean = done

    override fun set(value: Boolean) {
        done = value
    }

    /** The fetch ended (with an error when [failed]); its end counts as announced. */
    fun onFinished(failed: Boolean) {
        done = true
    }
}
