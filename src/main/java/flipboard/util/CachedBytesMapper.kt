package flipboard.util

import android.util.Pair
import flipboard.toolbox.rx.Event
import g.I

/**
 * Blocks on fetchBytesSync; the Event wraps null after an IOException, an unsuccessful response or
 * a missing body.
 */
internal class CachedBytesMapper(private val client: I) : e.b.d.f_2<String, Event<Pair<ByteArray, String>>> {
	@Throws(Exception::class)
	override fun apply(it: String): Event<Pair<ByteArray, String>> =
		Event(DownloadCache.fetchBytesSync(it, client))
}
