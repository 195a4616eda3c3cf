/*
 * Builds the image client from the shared app HTTP client. It adds ImageManager.downloadCache, a
 * network-level CacheControlInterceptor and the application-level UrlNormalizingInterceptor.
 */
package flipboard.util

import flipboard.activities.SettingsFragment
import flipboard.service.FlipboardManager
import okhttp3.OkHttpClient

internal object ImageDownloadClientFactory : Function0<OkHttpClient> {
    override fun invoke(): OkHttpClient {
        val builder = FlipboardManager.instance.networkManager2.getHttpClient().newBuilder()
        // Also refreshes ImageManager.animatedGifEnabled each time a client is built, defaulting
        // to SettingsFragment.hasLargeHeap.
        ImageManager.animatedGifEnabled = FlipboardManager.instance.sharedPreferences.getBoolean("animate_gifs", SettingsFragment.hasLargeHeap)
        builder.cache(ImageManager.downloadCache)
        builder.networkInterceptors().add(CacheControlInterceptor())
        builder.addInterceptor(UrlNormalizingInterceptor)
        return builder.build()
    }
}
