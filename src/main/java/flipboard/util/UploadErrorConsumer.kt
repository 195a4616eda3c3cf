/*
 * Shows an error toast with the upload-failed title for any upload error; the throwable is not
 * inspected.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.ErrorToast

internal class UploadErrorConsumer(private val activity: FlipboardActivity) : io.reactivex.functions.Consumer<Throwable> {
	@Throws(Exception::class)
	override fun accept(e: Throwable) {
		ErrorToast.show(activity, activity.getString(R.string.compose_upload_failed_title))
	}
}
