/*
 * Shows the generic social error toast on the activity for any error, without reading the
 * throwable itself.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import io.reactivex.functions.Consumer

internal class SocialErrorConsumer(private val activity: FlipboardActivity) : Consumer<Throwable> {
	@Throws(Exception::class)
	override fun accept(e: Throwable) {
		FLToast.showError(activity,
			activity.resources.getString(R.string.generic_social_error_message_generic))
	}
}
