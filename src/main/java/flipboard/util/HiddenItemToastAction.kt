package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R

/**
 * Shows the hidden-as-inappropriate message on the activity's content view.
 */
internal class HiddenItemToastAction(private val activity: FlipboardActivity) : e.b.d.a_2 {
	@Throws(Exception::class)
	override fun run() {
		MessageHelper.showMessage(activity.contentView, activity,
			R.string.hidden_item_text_marked_inappropriate, null)
	}
}
