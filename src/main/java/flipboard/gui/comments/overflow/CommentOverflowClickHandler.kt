/*
 * Forwards an overflow row click to its holder's listener, if set, passing the holder.
 */
package flipboard.gui.comments.overflow

import android.view.View

internal class CommentOverflowClickHandler(private val holder: CommentOverflowViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        holder.overflowListener?.onCommentOverflowClick(holder)
    }
}
