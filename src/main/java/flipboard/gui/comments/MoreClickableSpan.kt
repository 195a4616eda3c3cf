/*
 * Runs the holder's moreAction when the More link is tapped, and does nothing if none is set. The
 * link is drawn in gray medium without an underline.
 */
package flipboard.gui.comments

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import flipboard.app.R
import app.ui.getColorCompat

/**
 * Handles the more action.
 */
internal class MoreClickableSpan(val holder: CommentViewHolder) : ClickableSpan() {
    override fun onClick(widget: View) {
        holder.moreAction?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = holder.context.getColorCompat(R.color.gray_medium)
    }
}
