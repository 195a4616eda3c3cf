/*
 * Shows the edit-magazine error message as a toast for any error; the throwable's content is not
 * read.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val activity: FlipboardActivity) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        activity.toaster.show(activity.getString(R.string.edit_magazine_error_message))
    }

}
