/*
 * Mirror of the downvote handler: a tap clears the downvote toggle, flips the upvote toggle,
 * updates the vote text and passes UP or NONE with upvote or cancel_upvote to the vote listener.
 */
package flipboard.gui.comments

import android.view.View
import flipboard.model.Commentary

internal class UpvoteClickListener(private val owner: CommentViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        // Clearing the opposite toggle first keeps the two votes from both being checked.
        CommentViewHolder.peekDownvoteToggle(owner).isChecked = false
        val isUpvoted = !CommentViewHolder.peekUpvoteToggle(owner).isChecked
        CommentViewHolder.peekUpvoteToggle(owner).isChecked = isUpvoted
        val vote = if (isUpvoted) Commentary.CommentVote.UP else Commentary.CommentVote.NONE
        CommentViewHolder.peekCommentActionsText(owner).text = CommentViewHolder.peekVoteText(owner, vote)
        CommentViewHolder.peekVoteListener(owner).onVote(
            owner.comment, vote,
            if (isUpvoted) "upvote" else "cancel_upvote"
        )
    }
}
