/*
 * Fetches url contents through OkHttp, either blocking the calling thread or as Rx observables
 * started via RxUtil.inBackground, and picks the on-disk cache directory. The one-argument
 * loadBytes flatMaps through ByteFetchMapper into loadBytes(url, clientWithCache), which maps
 * through CachedBytesMapper to fetchBytesSync, so both async paths end in the same blocking call.
 * httpCache and clientWithCache are each built once and shared by callers of the default client.
 */
package flipboard.util

import android.content.Context
import android.util.Pair
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefs
import flipboard.toolbox.RxUtil
import flipboard.toolbox.rx.Event
import io.reactivex.Observable
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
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
	internal fun fetchBytesSync(url: String, client: OkHttpClient): Pair<ByteArray, String>? {
		// Stays null when the response is unsuccessful, has no body, or the call throws an
		// IOException, so callers must handle null.
		var result: Pair<ByteArray, String>? = null
		try {
			val response = client.newCall(Request.Builder().url(url).build())
				.execute()
			response.use {
			if (response.isSuccessful) {
				val body = response.body()
				if (body != null) {
					val output = body.bytes()
					// A missing content type becomes the literal string "null" through the
					// template.
					val mime = "${body.contentType()}"
					body.close()
					result = Pair(output, mime)
				}
			}
			}
		} catch (e: IOException) {
			e.printStackTrace()
		}

		return result
	}

	fun fetchResponse(url: String, client: OkHttpClient): Observable<ResponseBody> {
		return RxUtil.inBackground(Observable.just(url))
			.map(FetchResponseMapper(client))
	}

	/**
	 * checks if the given url can be reached, will not throw an exception if the
	 * url is bad.
	 */
	fun checkUrlExists(url: String, client: OkHttpClient): Boolean {
		try {
			// FORCE_CACHE answers only from the HTTP cache; an uncached url gets an unsuccessful
			// 504 response, so this returns false without using the network.
			val response = client.newCall(Request.Builder()
				.cacheControl(CacheControl.FORCE_CACHE)
				.url(url).build())
				.execute()
			response.close()
			return response.isSuccessful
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
	fun fetchBytesWith(url: String, client: OkHttpClient): Pair<ByteArray, MediaType>? {
		try {
			val body = client.newCall(Request.Builder()
				.cacheControl(CacheControl.FORCE_CACHE)
				.url(url).build())
				.execute().let { response ->
					if (response.isSuccessful) response.body() else { response.close(); null }
				}
			if (body != null) {
				val output = body.bytes()
				body.close()
				val mime = body.contentType()
				// An empty body counts as a failure and falls through to null, like a non-2xx
				// response or an IOException.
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
	fun fetchBytes(url: String): Pair<ByteArray, MediaType>? {
		return fetchBytesWith(url, clientWithCache)
	}

	@JvmStatic
	fun loadBytes(url: String): Observable<Event<Pair<ByteArray, String>>> {
		return RxUtil.inBackground(Observable.just(url))
			.flatMap(ByteFetchMapper)
	}

	/**
	 * asynchronously downloads bytes, descends from [loadBytes],
	 * allowing customization of the [OkHttpClient] and url
	 */
	fun loadBytes(url: String, client: OkHttpClient): Observable<Event<Pair<ByteArray, String>>> {
		return RxUtil.inBackground(Observable.just(url))
			.map(CachedBytesMapper(client))
	}

	/**
	 * Both lazies are built on first use; clearCache forces the cache into existence if nothing
	 * has touched it yet.
	 */
	internal val httpCache: Cache by lazy(HttpCacheFactory)

	internal val clientWithCache: OkHttpClient by lazy(HttpClientFactory)

	@JvmStatic
	fun trackDownload(url: String, count: AtomicInteger, byteCount: AtomicLong) {
		loadBytes(url).subscribe(TrackDownloadObserver(count, byteCount))
	}

	@JvmStatic
	fun clearCache() {
		httpCache.evictAll()
	}

	fun getCacheDir(receiver: Context, cacheDirName: String, cleanUpUnusedDir: Boolean): File {
		val cacheLocation = SharedPrefs.get().getString("cache_location", "external")
		val internalStorage = receiver.getDir(cacheDirName, Context.MODE_PRIVATE)
		var externalStorage: File? = receiver.getExternalFilesDir(cacheDirName)
		if (externalStorage == null || !externalStorage.canRead()) {
			externalStorage = null
		}
		var cacheDir = internalStorage
		var backupCacheDir = externalStorage
		// External storage wins unless the pref is "internal" or external storage is missing or
		// unreadable; e.g. pref "external" with readable external storage gives cacheDir external
		// and backup internal, while no external storage gives cacheDir internal and backup null.
		if (externalStorage != null && cacheLocation != "internal") {
			cacheDir = externalStorage
			backupCacheDir = internalStorage
		}
		// The unchosen directory, which can be null, is handed to NewCacheDirAction on
		// FlipboardManager's async runner.
		if (cleanUpUnusedDir) {
			FlipboardManager.instance.runAsync(NewCacheDirAction(backupCacheDir))
		}
		return cacheDir
	}
}
