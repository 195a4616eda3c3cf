package flipboard.gui.comments

import android.content.Context
import flipboard.app.R
import flipboard.gui.FLMentionEditText
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import io.reactivex.Observable

/**
 * Bundles the state of a comment being composed: the edit text, the item or comment being
 * replied to and the kind of reply.
 */
class CommentComposeState(val editText: FLMentionEditText) {

    /** The FeedItem being replied to. */
    var feedItem: FeedItem? = null
        private set

    /** The item the comment being written answers (null before a reply target is set). */
    fun currentItem(): FeedItem? = feedItem

    /** If composing a nested reply to a specific comment then this is it, otherwise null for top-level replies to a feed item. */
    var comment: Commentary? = null
        private set

    /** Indicates whether reply is to a specific comment or to the whole thread. */
    var replyType: ReplyType = ReplyType.REPLY_TO_THREAD
        private set

    /** Given a search term provide an Observable stream of [SearchResultItem]s built from the item's comments. */
    fun searchMentions(context: Context, searchTerm: String): Observable<SearchResultItem> {
        // Read once into a local so the null checks and the later use see the same item.
        val item = feedItem
        val list = item?.commentary?.commentary

        return if (list != null) {
            // Drops the first character of the term. An empty searchTerm throws here, because
            // substring(1, 0) has start past end.
            val author = searchTerm.substring(1, searchTerm.length)
            val size = context.resources.getDimensionPixelSize(R.dimen.author_icon_size)
            Observable
                .fromIterable(list)
                .filter(CommentAuthorFilter(author))
                .map(SearchLayout(size, searchTerm, context))
        } else {
            // With no feed item, or an item without a comment list, this returns an empty stream
            // instead of failing.
            Observable.empty()
        }
    }

    /**
     * Clears any comment left from an earlier nested reply, so state never pairs REPLY_TO_THREAD
     * with a comment.
     */
    fun setReplyToThread(feedItem: FeedItem?) {
        this.feedItem = feedItem
        comment = null
        replyType = ReplyType.REPLY_TO_THREAD
    }

    /**
     * Sets all three fields together, so replyType always agrees with whether comment is set.
     */
    fun setReplyToComment(feedItem: FeedItem, comment: Commentary) {
        this.feedItem = feedItem
        this.comment = comment
        replyType = ReplyType.REPLY_TO_COMMENT
    }
}
