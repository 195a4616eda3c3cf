/*
 * Handles a failed comment removal. It clears the row's removing state so the action controls
 * return, then shows a short message that fills the error format with the remove label.
 */
package flipboard.gui.comments

import flipboard.app.R
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer

internal class RemoveErrorConsumer<T>(val holder: CommentViewHolder, val activity: FlipboardActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        holder.setRemoving(false)
        val baseString = activity.getString(R.string.social_error_short_title_format)
        val actionString = activity.getString(R.string.remove_button)
        activity.toaster.makeText(StringFormatter.format(baseString, actionString))
    }
}
