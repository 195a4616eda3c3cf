package flipboard.gui

import android.content.Context
import android.util.AttributeSet

/**
 * The comment box: an edit text that also keeps the people a comment mentions. Adding a mention
 * writes "@name " into the text and remembers the user's id, so the comment can name them to the
 * server.
 */
class FLMentionEditText(context: Context, attrs: AttributeSet?) : FLEditText(context, attrs) {

    /** The mentioned users' ids, in the order they were added. */
    val mentionedUserIds = ArrayList<String>()

    fun addMentionItem(userId: String?, displayName: String?) {
        if (displayName.isNullOrEmpty()) {
            return
        }
        if (userId != null) {
            mentionedUserIds.add(userId)
        }
        append("@$displayName ")
    }

    /** Forgets the mentions and clears the text they were written into. */
    fun clearMentionItems() {
        if (mentionedUserIds.isNotEmpty()) {
            mentionedUserIds.clear()
            setText(null)
        }
    }
}
