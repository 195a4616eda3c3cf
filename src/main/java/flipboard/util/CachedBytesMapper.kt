/*
 * Blocks on fetchBytesSync with the given client and wraps its result, which is null on any
 * failure, in an Event.
 */
package flipboard.util

import android.util.Pair
import flipboard.toolbox.rx.Event
import io.reactivex.functions.Function
import okhttp3.OkHttpClient

internal class CachedBytesMapper(private val client: OkHttpClient) : Function<String, Event<Pair<ByteArray, String>>> {
	@Throws(Exception::class)
	override fun apply(it: String): Event<Pair<ByteArray, String>> =
		Event(DownloadCache.fetchBytesSync(it, client))
}
