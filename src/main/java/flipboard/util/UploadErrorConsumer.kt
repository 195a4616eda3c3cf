package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.ErrorToast

/**
 * Shows the same upload-failed toast for every error; the throwable is ignored.
 */
internal class UploadErrorConsumer(private val activity: FlipboardActivity) : e.b.d.e_2<Throwable> {
	@Throws(Exception::class)
	override fun accept(e: Throwable) {
		ErrorToast.show(activity, activity.getString(R.string.compose_upload_failed_title))
	}
}
