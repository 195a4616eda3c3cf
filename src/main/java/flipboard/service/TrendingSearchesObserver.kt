/*
 * Keeps the owner's trending searches in step with a cached file. Loaded bytes are parsed into the
 * list, while maintenance and error callbacks only log a warning.
 */
package flipboard.service

import app.json.GsonHelper
import java.io.IOException

class TrendingSearchesObserver constructor(private val owner: FlipboardManager) : CachedFile.Observer {

    @Throws(IOException::class)
    override fun onLoaded(name: String, data: ByteArray, fromCache: Boolean) {
        // If parsing yields null, an empty list is stored, so this assignment never sets the field
        // to null.
        owner.trendingSearches = GsonHelper.fromJsonBytesWithType(data, TrendingSearchesTypeToken()) ?: kotlin.collections.emptyList()
    }

    override fun onMaintenance(msg: String) {
        owner.logger.warn("fail loading trendingSearches, maintenance: %s", msg)
    }

    override fun onError(msg: String) {
        owner.logger.warn("fail loading trendingSearches: %s", msg)
    }
}
