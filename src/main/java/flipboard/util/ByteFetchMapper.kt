/*
 * Maps a url to DownloadCache's async byte load with the shared caching client, for use in the
 * one-argument loadBytes flatMap.
 */
package flipboard.util

import android.util.Pair
import flipboard.toolbox.rx.Event
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object ByteFetchMapper : Function<String, Observable<Event<Pair<ByteArray, String>>>> {
	@Throws(Exception::class)
	override fun apply(it: String): Observable<Event<Pair<ByteArray, String>>> =
		DownloadCache.loadBytes(it, DownloadCache.clientWithCache)
}
