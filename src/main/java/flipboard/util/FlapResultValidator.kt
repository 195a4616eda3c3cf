package flipboard.util

import flipboard.model.FlapObjectResult

internal class FlapResultValidator<T, R> : e.b.d.f_2<T, R> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(o: T): R {
		// The cast is unchecked; input that is not a FlapObjectResult fails here.
		return validate(o as FlapObjectResult<String>) as R
	}
	companion object {
		val instance = FlapResultValidator<Any?, Any?>()
	}

	/**
	 * Throws when the result is unsuccessful and otherwise returns it unchanged.
	 */
	fun validate(result: FlapObjectResult<String>): FlapObjectResult<String> {
		if (!result.success) {
			throw RuntimeException("Flap returned false")
		}
		return result
	}
}
