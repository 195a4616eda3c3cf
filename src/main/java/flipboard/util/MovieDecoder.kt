package flipboard.util

import android.graphics.Movie
import flipboard.gui.MovieHolder
import flipboard.toolbox.IoUtil
import g.U
import h.u
import java.lang.ref.WeakReference

class MovieDecoder(private val url: String, val updater: ImageManager.ProgressUpdater?) : e.b.d.f_2<U, MovieHolder> {

	/**
	 * The stream is read through ProgressResponseBody, so progress updates while the movie
	 * decodes.
	 */
	override fun apply(result: U): MovieHolder {
		val source = ProgressResponseBody(this, result, result.q())
		val input = u.a(source).l()
		val root = Movie.decodeStream(input)
		IoUtil.closeQuietly(result)
		// A null or zero-duration movie throws; only valid movies enter movieCache, held weakly
		// per url.
		if (root == null || root.duration() <= 0) {
			throw RuntimeException("Invalid movie")
		} else {
			synchronized(ImageManager.movieCache) {
				ImageManager.log
					.debug("Saving Movie to weak cache for url: %s", url)
				ImageManager.movieCache[url] = WeakReference<Movie>(root)
			}
			return MovieHolder(root)
		}
	}
}
