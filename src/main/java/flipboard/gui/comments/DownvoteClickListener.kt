/*
 * Click handler for a comment's downvote button: it clears the upvote toggle, flips the downvote
 * toggle, refreshes the vote text and reports the new vote with an event name to the holder's vote
 * listener.
 */
package flipboard.gui.comments

import android.view.View
import flipboard.model.Commentary

internal class DownvoteClickListener(private val owner: CommentViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        CommentViewHolder.peekUpvoteToggle(owner).isChecked = false
        // The toggle is read before it is set, so a second tap cancels the downvote.
        val isDownvoted = !CommentViewHolder.peekDownvoteToggle(owner).isChecked
        CommentViewHolder.peekDownvoteToggle(owner).isChecked = isDownvoted
        val vote = if (isDownvoted) Commentary.CommentVote.DOWN else Commentary.CommentVote.NONE
        CommentViewHolder.peekCommentActionsText(owner).text = CommentViewHolder.peekVoteText(owner, vote)
        CommentViewHolder.peekVoteListener(owner).onVote(
            owner.comment, vote,
            if (isDownvoted) "downvote" else "cancel_downvote"
        )
    }
}
