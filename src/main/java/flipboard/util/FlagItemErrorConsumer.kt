package flipboard.util

/**
 * Logs a failed flag request; a null itemId makes this throw instead.
 */
internal class FlagItemErrorConsumer(private val itemId: String?) : e.b.d.e_2<Throwable> {
	@Throws(Exception::class)
	override fun accept(error: Throwable) {
		FlipLogger.MAIN.warn("failed to flag %s ", itemId!!)
	}
}
