package flipboard.util

import android.content.Context
import android.util.Pair
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefs
import flipboard.toolbox.RxUtil
import flipboard.toolbox.rx.Event
import g.I
import g.M
import g.U
import g.h_2
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Utility class to handle downloads, includes caching where possible
 */
object DownloadCache {

	/**
	 * starts then blocks while downloading bytes, use rx async methods where possible
	 */
	internal fun fetchBytesSync(url: String, client: I): Pair<ByteArray, String>? {
		// Stays null after an IOException, an unsuccessful response or a missing body, so callers
		// must handle null.
		var result: Pair<ByteArray, String>? = null
		try {
			val response = client.a(M.Builder().b(url).a())
				.execute()
			if (response.r()) {
				val body = response.b()
				if (body != null) {
					val output = body.m()
					// The template turns a null media type into the text "null" rather than
					// failing.
					val mime = "${body.p()}"
					body.close()
					result = Pair(output, mime)
				}
			}
		} catch (e: IOException) {
			e.printStackTrace()
		}

		return result
	}

	fun fetchResponse(url: String, client: I): e.b.p<U> {
		return RxUtil.inBackground(e.b.p.b(url))
			.d(FetchResponseMapper(client))
	}

	/**
	 * checks if the given url can be reached, will not throw an exception if the
	 * url is bad.
	 */
	fun checkUrlExists(url: String, client: I): Boolean {
		try {
			val response = client.a(M.Builder()
				.a(h_2.b)
				.b(url).a())
				.execute()
			// The response is closed before its status is returned; any IOException gives false.
			response.close()
			return response.r()
		} catch (e: IOException) {
			e.printStackTrace()
		}

		return false
	}

	/**
	 * performs download synchronously, blocking until completion
	 *
	 * @return *pair* storing bytes and MediaType read from fetched response
	 */
	fun fetchBytesWith(url: String, client: I): Pair<ByteArray, g.F>? {
		try {
			val body = client.a(M.Builder()
				.a(h_2.b)
				.b(url).a())
				.execute().b()
			if (body != null) {
				val output = body.m()
				body.close()
				val mime = body.p()
				// Empty or null bodies return null, the same as failures.
				if (output != null && output.isNotEmpty()) {
					return Pair(output, mime)
				}
			}
		} catch (e: IOException) {
			e.printStackTrace()
		}

		return null
	}

	@JvmStatic
	fun fetchBytes(url: String): Pair<ByteArray, g.F>? {
		return fetchBytesWith(url, clientWithCache)
	}

	@JvmStatic
	fun loadBytes(url: String): e.b.p<Event<Pair<ByteArray, String>>> {
		return RxUtil.inBackground(e.b.p.b(url))
			.c(ByteFetchMapper)
	}

	/**
	 * asynchronously downloads bytes, descends from [loadBytes],
	 * allowing customization of [I] and url
	 */
	fun loadBytes(url: String, client: I): e.b.p<Event<Pair<ByteArray, String>>> {
		return RxUtil.inBackground(e.b.p.b(url))
			.d(CachedBytesMapper(client))
	}

	/**
	 * Built lazily on first use, so calling clearCache creates the cache if nothing has used it
	 * yet.
	 */
	private val downloadCache: g.f_2 by lazy(DownloadCacheProvider)

	internal val clientWithCache: I by lazy(CachingClientProvider)

	@JvmStatic
	fun trackDownload(url: String, count: AtomicInteger, byteCount: AtomicLong) {
		loadBytes(url).a(TrackDownloadObserver(count, byteCount))
	}

	@JvmStatic
	fun clearCache() {
		downloadCache.b()
	}

	fun getCacheDir(receiver: Context, cacheDirName: String, cleanUpUnusedDir: Boolean): File {
		// The preference defaults to "external"; any value but "internal" prefers external storage
		// when it is readable.
		val cacheLocation = SharedPrefs.get().getString("cache_location", "external")
		val internalStorage = receiver.getDir(cacheDirName, Context.MODE_PRIVATE)
		var externalStorage: File? = receiver.getExternalFilesDir(cacheDirName)
		if (externalStorage == null || !externalStorage.canRead()) {
			externalStorage = null
		}
		var cacheDir = internalStorage
		var backupCacheDir = externalStorage
		// Example: "internal" with readable external storage gives an internal cacheDir and
		// external backup; unreadable external always gives internal, with a null backup.
		if (externalStorage != null && cacheLocation != "internal") {
			cacheDir = externalStorage
			backupCacheDir = internalStorage
		}
		// The unused directory, possibly null, is handed to NewCacheDirAction in the background.
		if (cleanUpUnusedDir) {
			FlipboardManager.instance.runInBackground(NewCacheDirAction(backupCacheDir))
		}
		return cacheDir
	}
}
