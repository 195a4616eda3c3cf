package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.ErrorToast

internal class SocialErrorConsumer(private val activity: FlipboardActivity) : e.b.d.e_2<Throwable> {
	@Throws(Exception::class)
	override fun accept(e: Throwable) {
		ErrorToast.show(activity,
			activity.resources.getString(R.string.generic_social_error_message_generic))
	}
}
