package flipboard.util

import android.util.Pair
import flipboard.toolbox.rx.Event

/**
 * Maps a URL to a byte load that always uses clientWithCache.
 */
internal object ByteFetchMapper : e.b.d.f_2<String, e.b.p<Event<Pair<ByteArray, String>>>> {
	@Throws(Exception::class)
	override fun apply(it: String): e.b.p<Event<Pair<ByteArray, String>>> =
		DownloadCache.loadBytes(it, DownloadCache.clientWithCache)
}
