/*
 * Acts on the choice made in a comment's options dialog by matching the clicked index against the
 * four indices passed in. Flag reports the comment through SocialActions, and its callback then
 * blocks the author. Remove asks for confirmation before deleting. Block goes straight to the
 * adapter, and copy puts the comment text on the clipboard.
 */
package flipboard.gui.comments

import android.support.v4.app.DialogFragment
import flipboard.app.R
import app.ui.ActivityUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.util.SocialActions

internal class CommentOptionsListener(val presenter: CommentsAdapter,
                                      val flagIndex: Int,
                                      val holder: CommentViewHolder,
                                      val activity: FlipboardActivity,
                                      val removeIndex: Int,
                                      val blockIndex: Int,
                                      val copyIndex: Int) : DialogFragmentListenerAdapter() {
    override fun onResult(clickedDialog: DialogFragment, which: Int) {
        // An index that matches no branch is ignored. If two of the indices are equal, the first
        // matching branch wins.
        when (which) {
            flagIndex -> SocialActions.flagComment(holder.comment, presenter.section, presenter.feedItem, activity.supportFragmentManager, FlagCommentCallback(this), presenter.commentsView)
            removeIndex -> {
                val alertDialogFragment = AlertDialogFragment()
                alertDialogFragment.setTitle(R.string.are_you_sure)
                alertDialogFragment.setMessage(R.string.remove_comment_alert_message)
                alertDialogFragment.setPositiveText(R.string.remove_button)
                alertDialogFragment.setNegativeText(R.string.cancel_button)
                // Confirming leads to RemoveConfirmListener, which asks the adapter to delete the
                // holder's comment.
                alertDialogFragment.setDialogListener(RemoveConfirmListener(this))
                alertDialogFragment.show(activity.supportFragmentManager, "remove_comment")
            }
            blockIndex -> presenter.blockUser(holder.comment)
            copyIndex -> ActivityUtils.copyToClipboard(presenter.commentsView.context, holder.comment.text)
        }
    }
}
