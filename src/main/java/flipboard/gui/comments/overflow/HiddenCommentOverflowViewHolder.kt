/*
 * Shows how many comments are hidden, next to a fixed prompt, and on click hands the bound
 * HiddenCommentOverflow to the listener; the companion gives the layout to inflate for this
 * holder.
 */
package flipboard.gui.comments.overflow

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.comments.HiddenCommentOverflow

class HiddenCommentOverflowViewHolder(internal val hiddenListener: OnHiddenCommentOverflowClickListener?, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val displayMessageTextView: TextView by bindViewHolderProperty(R.id.global_commentary_remainder_display_message)
    private val overflowCountTextView: TextView by bindViewHolderProperty(R.id.global_commentary_comment_overflow_count)

    /**
     * The prompt does not depend on bound data, so it is set once per holder rather than on each
     * bind.
     */
    init {
        displayMessageTextView.text = itemView.context.resources.getString(R.string.show_hidden_comments)
    }

    fun bind(hiddenCommentOverflow: HiddenCommentOverflow) {
        overflowCountTextView.text = hiddenCommentOverflow.comments.size.toString()
        // A fresh handler per bind captures this overflow, so a recycled holder reports the one
        // bound last.
        itemView.setOnClickListener(flipboard.gui.comments.overflow.HiddenCommentOverflowClickHandler(this, hiddenCommentOverflow))
    }

    interface OnHiddenCommentOverflowClickListener {
        fun onHiddenCommentOverflowClick(hiddenCommentOverflow: HiddenCommentOverflow)
    }

    companion object {

        fun getLayoutResId(): Int = R.layout.commentary_viewholder_comment_overflow
    }

}
