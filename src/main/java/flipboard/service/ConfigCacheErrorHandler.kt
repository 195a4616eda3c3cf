package flipboard.service

import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

/**
 * The processed config could not be written; the next start merges config.json again.
 */
internal object ConfigCacheErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        FlipLogger.getLogger("config").warn("writing the processed config failed: %s", throwable)
    }
}
