/*
 * Turns an unsuccessful report-user response into a RuntimeException, sending the stream to its
 * error path.
 */
package flipboard.util

import flipboard.model.flapresponse.FlipboardBaseResponse
import io.reactivex.functions.Consumer

internal object ReportUserConsumer : Consumer<FlipboardBaseResponse> {
	@Throws(Exception::class)
	override fun accept(response: FlipboardBaseResponse) {
		if (!response.success) {
			throw RuntimeException("Report user failed!")
		}
	}
}
