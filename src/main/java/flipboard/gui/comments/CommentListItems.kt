package flipboard.gui.comments

import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.Section

/** The kinds of row of the social card's list, one view holder each (the ordinal is the view type). */
enum class CommentViewType {
    LOCAL_COMMENTARY_HEADER, GLOBAL_COMMENTARY_HEADER, COMMENT, QUOTE, COMMENT_OVERFLOW,
    REPLY_TO_THREAD_BUTTON, THREAD_OVERFLOW, HIDDEN_COMMENT_OVERFLOW, RELATED_MAGAZINES
}

/** Whether a comment being composed answers the whole thread or one comment. */
enum class ReplyType { REPLY_TO_THREAD, REPLY_TO_COMMENT }

/** One row of the social card's list. */
abstract class ListItem {
    abstract fun viewType(): CommentViewType
}

/** The item's own header: its likes, shares and comments. */
class HeaderItem(val section: Section, val feedItem: FeedItem) : ListItem() {
    override fun viewType() = CommentViewType.LOCAL_COMMENTARY_HEADER
}

/** The header of a further thread (a cross-post of the item) once threads are expanded. */
class SingleHeaderItem(val item: CommentaryResult.Item) : ListItem() {
    override fun viewType() = CommentViewType.GLOBAL_COMMENTARY_HEADER
}

/** The text of a retweeted original, shown as the first comment. */
class AttributionItem(val commentary: Commentary, val feedItem: FeedItem) : ListItem() {
    val indent = 0
    override fun viewType() = CommentViewType.QUOTE
}

class CommentItem(val commentary: Commentary, val feedItem: FeedItem, val indent: Int, val replyTarget: Commentary) : ListItem() {
    override fun viewType() = CommentViewType.COMMENT
}

/** "N more comments" of a thread whose comments were not all sent along. */
class CommentOverflowItem(val item: CommentaryResult.Item, val count: Int) : ListItem() {
    override fun viewType() = CommentViewType.COMMENT_OVERFLOW
}

class HiddenCommentOverflowItem(val item: CommentaryResult.Item, val hiddenComments: List<Commentary>) : ListItem() {
    val comments: List<Commentary> get() = hiddenComments
    override fun viewType() = CommentViewType.HIDDEN_COMMENT_OVERFLOW
}

/** The row that hidden comments are folded into; the same as [HiddenCommentOverflowItem]. */
typealias HiddenCommentOverflow = HiddenCommentOverflowItem

class ReplyButtonItem(val feedItem: FeedItem, val size: Int, val isFirst: Boolean) : ListItem() {
    override fun viewType() = CommentViewType.REPLY_TO_THREAD_BUTTON
}

/** The further threads, folded into one row until tapped. */
class ThreadOverflowItem(val count: Int) : ListItem() {
    override fun viewType() = CommentViewType.THREAD_OVERFLOW
}

/** The magazines the item was flipped into. */
class RelatedMagazinesItem(val magazines: List<Magazine>) : ListItem() {
    override fun viewType() = CommentViewType.RELATED_MAGAZINES
}
