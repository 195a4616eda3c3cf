/*
 * Runs when a flip into a magazine completes: it shows a toast with the magazine title and marks
 * the social state as flipped. The result it receives, even null, is never read.
 */
package flipboard.util

import flipboard.app.R
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.model.FlapObjectResult
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

internal class FlipResultConsumer(private val activity: FlipboardActivity, private val magazine: Magazine) :
		Consumer<FlapObjectResult<String>?> {

	override fun accept(flapObjectResult: FlapObjectResult<String>?) {
		val message = StringFormatter.format(activity.getString(R.string.flipped_into_format), magazine.title)
		activity.toaster.show(message)
		FlipboardManager.instance.getSocialState().markFlipped(true)
	}
}
