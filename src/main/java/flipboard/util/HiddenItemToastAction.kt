/*
 * Shows a snackbar on the activity's content view saying the item was hidden as inappropriate,
 * with no callback.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import io.reactivex.functions.Action

internal class HiddenItemToastAction(private val activity: FlipboardActivity) : Action {
	@Throws(Exception::class)
	override fun run() {
		FlipboardUtils.showSnackbarWithCallback(activity.contentView, activity,
			R.string.hidden_item_text_marked_inappropriate, null)
	}
}
