/*
 * Three RecyclerView holders for the rows under a comment thread: a reply row that points the
 * composer at the item, a row summing up the item's further threads, and a row naming the
 * magazines the item was flipped into. Each finds its label through bindViewHolderProperty.
 * ThreadOverflowHolder sets its click listener once, at construction; the other two set theirs on
 * every bind, replacing the previous one.
 */
package flipboard.gui.comments.overflow

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.ui.ActivityUtils
import flipboard.app.R
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.comments.CommentComposeState
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.util.IntentFactory

/** "Reply" under a thread: points the composer at the thread's item and opens the keyboard. */
class ReplyButtonHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val label: TextView by bindViewHolderProperty(R.id.commentary_reply_button)

    fun bind(feedItem: FeedItem, commentaryHandler: CommentComposeState, size: Int, isFirst: Boolean) {
        // The compose hint replaces "reply" only when size is 0 and isFirst holds. For example,
        // size 0 with isFirst true shows comments_hint, and size 2 shows reply_button.
        label.setText(if (size == 0 && isFirst) R.string.comments_hint else R.string.reply_button)
        itemView.setOnClickListener {
            // The reply target is set before the edit text takes focus and the keyboard opens on
            // it.
            commentaryHandler.setReplyToThread(feedItem)
            commentaryHandler.editText.requestFocus()
            ActivityUtils.openKeyboard(context, commentaryHandler.editText, 1)
        }
    }
}

/** The further threads of the item, folded into one row. */
class ThreadOverflowHolder(private val listener: OnThreadOverflowClickListener, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val label: TextView by bindViewHolderProperty(R.id.commentary_thread_overflow_text)

    interface OnThreadOverflowClickListener {
        fun onThreadOverflowClick()
    }

    init {
        itemView.setOnClickListener { listener.onThreadOverflowClick() }
    }

    fun bind(count: Int) {
        // count is passed twice: once to pick the plural form and once as the format argument. For
        // example, count 1 picks the singular wording and fills in 1.
        label.text = itemView.resources.getQuantityString(R.plurals.social_card_more_threads, count, count)
    }
}

/** The magazines the item was flipped into; a tap opens one. */
class RelatedMagazinesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val label: TextView by bindViewHolderProperty(R.id.commentary_related_magazines_text)

    fun bind(magazines: List<Magazine>, section: Section, feedItem: FeedItem) {
        // Null titles join as empty strings with the default ", " separator, so an empty list puts
        // an empty string into the format.
        label.text = itemView.resources.getString(R.string.social_card_flipped_into_format, magazines.joinToString { it.title ?: "" })
        itemView.setOnClickListener {
            // Only the first magazine opens; with an empty list, a tap does nothing.
            magazines.firstOrNull()?.let { IntentFactory.openProfile(itemView.context, it, "social_card") }
        }
    }
}
