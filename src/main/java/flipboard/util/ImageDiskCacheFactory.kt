/*
 * Creates the OkHttp disk cache for image downloads in the image-download-cache directory, sized
 * from the cache_size preference.
 */
package flipboard.util

import android.content.Context
import app.ui.getPrefString
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import okhttp3.Cache

internal object ImageDiskCacheFactory : Function0<Cache> {
	override fun invoke(): Cache {
		val context: Context = FlipboardManager.instance.appContext
		val dir = DownloadCache.getCacheDir(context, "image-download-cache", true)
		val sizeString = SharedPrefsProvider.getGlobalSharedPrefs2().getPrefString("cache_size") ?: "128MB"
		// the stored value carries a two-letter unit suffix such as "MB"
		val sizeInMegabytes = Math.max(32L, sizeString.substring(0, sizeString.length - 2).toLong())
		// A stored "16MB" is raised to 32 MB, which is 33554432 bytes. With nothing stored,
		// "128MB" gives 134217728 bytes.
		return Cache(dir, sizeInMegabytes * 1024 * 1024)
	}
}
