/*
 * Drops the url's entry from drawableObservableCache and logs how many remain, holding the
 * movieCache lock that MovieDecoder also uses for its writes.
 */
package flipboard.util

import io.reactivex.functions.Action

internal class RemoveObservableAction(private val url: String, private val updater: ImageManager.ProgressUpdater?) : Action {
	@Throws(Exception::class)
	override fun run() {
		synchronized(ImageManager.movieCache) {
			ImageManager.drawableObservableCache.remove(url)
			ImageManager.logger.debug("Unsubscribed, removing observable, for url: %s, %d left", url,
				ImageManager.drawableObservableCache.size)
		}
	}
}
