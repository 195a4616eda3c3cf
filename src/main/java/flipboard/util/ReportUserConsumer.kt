package flipboard.util

import flipboard.model.flapresponse.FlipboardBaseResponse

internal object ReportUserConsumer : e.b.d.e_2<FlipboardBaseResponse> {
	@Throws(Exception::class)
	override fun accept(response: FlipboardBaseResponse) {
		// Throws on an unsuccessful response; successful responses pass silently.
		if (!response.success) {
			throw RuntimeException("Report user failed!")
		}
	}
}
