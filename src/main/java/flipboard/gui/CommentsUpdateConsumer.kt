/*
 * On each comment-list update, applies a pending scroll once and then clears the flag.
 */
package flipboard.gui

import flipboard.gui.comments.CommentsAdapter
import flipboard.model.Commentary
import io.reactivex.functions.Consumer

internal class CommentsUpdateConsumer(private val commentsView: CommentsView,
                                      private val commentsAdapter: CommentsAdapter) : Consumer<List<Commentary>> {

	override fun accept(commentaries: List<Commentary>) {
		if (commentsView.hasPendingScroll()) {
			val feedItem = commentsView.itemSource.currentItem()

			val selectedIndex: Int
			if (feedItem != null) {
				selectedIndex = commentsAdapter.findCommentIndex(feedItem)
			} else {
				// Without a current item, this targets the row after the user's last own comment;
				// a negative index such as -1 is clamped to 0, giving row 1.
				selectedIndex = Math.max(commentsAdapter.findLastOwnCommentIndex(), 0) + 1
			}
			commentsView.commentaryRecyclerView.scrollToPosition(selectedIndex)
			commentsView.setPendingScroll(false)
		}
	}

}
