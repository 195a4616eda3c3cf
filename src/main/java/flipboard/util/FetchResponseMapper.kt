package flipboard.util

import io.reactivex.functions.Function
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException

internal class FetchResponseMapper(private val client: OkHttpClient) : Function<String, ResponseBody> {
	/**
	 * An IOException is propagated to the stream, and a missing body yields null.
	 */
	override fun apply(it: String): ResponseBody? {
		return try {
			client.newCall(Request.Builder().url(it).build())
				.execute().body()
		} catch (e: IOException) {
			e.printStackTrace()
			throw e
		}
	}
}
