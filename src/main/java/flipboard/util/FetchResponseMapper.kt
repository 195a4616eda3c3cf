package flipboard.util

import g.I
import g.M
import g.U
import java.io.IOException

internal class FetchResponseMapper(private val client: I) : e.b.d.f_2<String, U> {
	/**
	 * An IOException yields null instead of propagating, and a missing body also yields null.
	 */
	override fun apply(it: String): U? {
		return try {
			client.a(M.Builder().b(it).a())
				.execute().b()
		} catch (e: IOException) {
			e.printStackTrace()
			null
		}
	}
}
