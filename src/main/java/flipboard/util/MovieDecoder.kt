/*
 * Decodes a response body into an animated Movie, reading through ProgressResponseBody so the
 * updater sees download progress, and closes the body once decoding ends.
 */
package flipboard.util

import android.graphics.Movie
import flipboard.gui.MovieDrawable
import flipboard.toolbox.IoUtil
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import okio.Okio
import java.lang.ref.WeakReference

class MovieDecoder(private val url: String, val updater: ImageManager.ProgressUpdater?) : Function<ResponseBody, MovieDrawable> {

	override fun apply(result: ResponseBody): MovieDrawable {
		val source = ProgressResponseBody(this, result, result.source())
		val input = Okio.buffer(source).inputStream()
		val root = Movie.decodeStream(input)
		IoUtil.closeQuietly(result)
		// A null or zero-length decode fails the stream; valid movies are stored weakly in
		// movieCache under its lock before being wrapped.
		if (root == null || root.duration() <= 0) {
			throw RuntimeException("Invalid movie")
		} else {
			synchronized(ImageManager.movieCache) {
				ImageManager.logger
					.debug("Saving Movie to weak cache for url: %s", url)
				ImageManager.movieCache[url] = WeakReference<Movie>(root)
			}
			return MovieDrawable(root)
		}
	}
}
