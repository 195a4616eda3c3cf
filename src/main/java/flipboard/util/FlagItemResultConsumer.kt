/*
 * Logs whether the server accepted a flag: success goes to SocialActions' logger, failure to the
 * main logger as a warning; a null id throws.
 */
package flipboard.util

import flipboard.model.flapresponse.FlipboardBaseResponse
import io.reactivex.functions.Consumer

internal class FlagItemResultConsumer(private val itemId: String?) : Consumer<FlipboardBaseResponse> {
	@Throws(Exception::class)
	override fun accept(response: FlipboardBaseResponse) {
		if (response.success) {
			SocialActions.logger.info("successfully flagged item %s ", itemId!!)
		} else {
			FlipLogger.MAIN.warn("failed to flag %s ", itemId!!)
		}
	}

}
