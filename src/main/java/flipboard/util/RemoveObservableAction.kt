package flipboard.util

internal class RemoveObservableAction(private val url: String, private val updater: ImageManager.ProgressUpdater?) : e.b.d.a_2 {
	@Throws(Exception::class)
	override fun run() {
		// Removal happens under the movieCache lock, the same lock MovieDecoder uses.
		synchronized(ImageManager.movieCache) {
			ImageManager.loadingObservables.remove(url)
			ImageManager.log.debug("Unsubscribed, removing observable, for url: %s, %d left", url,
				ImageManager.loadingObservables.size)
		}
	}
}
