/*
 * Builds the OkHttp response cache in the download-cache directory, capped at 32 MiB (1024 * 1024
 * * 32 bytes).
 */
package flipboard.util

import flipboard.service.FlipboardManager
import okhttp3.Cache

internal object HttpCacheFactory : Function0<Cache> {

    override fun invoke(): Cache {
        val context = FlipboardManager.instance.appContext
        val cacheDir = DownloadCache.getCacheDir(context, "download-cache", true)

        return Cache(cacheDir, 1024L * 1024 * 32)
    }
}
