/*
 * Logs a warning with the item id when a flag request errors; a null id throws.
 */
package flipboard.util

import io.reactivex.functions.Consumer

internal class FlagItemErrorConsumer(private val itemId: String?) : Consumer<Throwable> {
	@Throws(Exception::class)
	override fun accept(error: Throwable) {
		FlipLogger.MAIN.warn("failed to flag %s ", itemId!!)
	}
}
