/*
 * Forwards a click to the holder's hidden-comment listener, if set, passing the
 * HiddenCommentOverflow captured when this handler was made.
 */
package flipboard.gui.comments.overflow

import android.view.View
import flipboard.gui.comments.HiddenCommentOverflow

internal class HiddenCommentOverflowClickHandler(private val holder: HiddenCommentOverflowViewHolder, private val hiddenCommentOverflow: HiddenCommentOverflow) : View.OnClickListener {

    override fun onClick(view: View?) {
        holder.hiddenListener?.onHiddenCommentOverflowClick(hiddenCommentOverflow)
    }

}
