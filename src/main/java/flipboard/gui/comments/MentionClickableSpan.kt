package flipboard.gui.comments

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.getColorCompat

/**
 * Handles the reply action, which allows the user to respond to a comment.
 */
internal class MentionClickableSpan(val holder: CommentViewHolder) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A reply to a nested comment goes to its parent comment and
        // mentions the nested comment's author.
        val commentaryHandler = holder.commentaryHandler
        // Drop mentions left from an earlier reply so only this comment's author is mentioned.
        commentaryHandler.editText?.clearMentionItems()
        val parentComment = holder.parentComment
        // Only level 1 comments with a parent are redirected. Top-level and deeper comments are
        // replied to directly.
        if (holder.indentLevel == 1 && parentComment != null) {
            commentaryHandler.editText?.addMentionItem(holder.comment.findAuthorSectionLink()?.userID, holder.comment.authorDisplayName)
            holder.commentaryHandler.setReplyToComment(holder.replyItem, parentComment)
        } else {
            holder.commentaryHandler.setReplyToComment(holder.replyItem, holder.comment)
        }
        // With no edit text, the focus and keyboard steps are skipped.
        commentaryHandler.editText?.apply {
            requestFocus()
            ActivityUtils.openKeyboard(holder.itemView.context, this, 1)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Drawn as plain gray text instead of the default underlined link colour.
        ds.isUnderlineText = false
        ds.color = holder.context.getColorCompat(R.color.gray_medium)
    }
}
