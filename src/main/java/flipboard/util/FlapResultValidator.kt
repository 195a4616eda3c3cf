/*
 * An Rx mapping step that passes a FlapObjectResult through unchanged when success is set.
 * Otherwise it throws RuntimeException, which fails the stream.
 */
package flipboard.util

import flipboard.model.FlapObjectResult

import io.reactivex.functions.Function

internal class FlapResultValidator<T : Any, R> : Function<T, R> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(o: T): R {
		return validate(o as FlapObjectResult<String>) as R
	}
	companion object {
		val instance = FlapResultValidator<FlapObjectResult<String>, FlapObjectResult<String>>()
	}

	fun validate(result: FlapObjectResult<String>): FlapObjectResult<String> {
		if (!result.success) {
			throw RuntimeException("Flap returned false")
		}
		return result
	}
}
