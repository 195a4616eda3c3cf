/*
 * Binds a comment-overflow row: bind stores the item, shows the position argument as text and
 * installs a click handler that reports this holder to overflowListener.
 */
package flipboard.gui.comments.overflow

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.bindViewHolderProperty
import flipboard.model.CommentaryResult

/**
 * overflowListener is a var read at click time, so replacing it also affects handlers already
 * installed.
 */
class CommentOverflowViewHolder(internal var overflowListener: OnCommentOverflowClickListener?, itemView: View): RecyclerView.ViewHolder(itemView) {

    private val remainderDisplay: TextView by bindViewHolderProperty(R.id.global_commentary_comment_overflow_count)
    val progressBar: ProgressBar by bindViewHolderProperty(R.id.global_commentary_show_more_progress_bar)

    /**
     * Only bind sets item, so it stays null until the first bind.
     */
    var item: CommentaryResult.Item? = null
        private set

    fun bind(resultItem: CommentaryResult.Item, position: Int) {
        this.item = resultItem
        remainderDisplay.text = position.toString()
        itemView.setOnClickListener(flipboard.gui.comments.overflow.CommentOverflowClickHandler(this))
    }

    interface OnCommentOverflowClickListener {
        fun onCommentOverflowClick(v: CommentOverflowViewHolder)
    }
}
