package flipboard.service

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Cache

/**
 * Returns a new OkHttpClient (based on the main one) with brand safety caching enabled.
 */
internal object BrandSafetyClientProvider : () -> OkHttpClient {
    /**
     * Returns a new OkHttpClient (based on the main one) with brand safety caching enabled.
     *
     * @return A new, brand safety-cache enabled OkHttpClient.
     */
    override fun invoke(): OkHttpClient {
        // newBuilder copies the main client's settings and shares its connection pool; only the
        // cache is added.
        val clientBuilder = FlipboardManager.instance.networkManager2.getHttpClient().newBuilder()
        val cacheDir = FlipboardManager.instance.appContext.getDir("brand-safety-cache", Context.MODE_PRIVATE)
        // 10 × 1024 × 1024 = 10,485,760 bytes, stored in a private app directory.
        val cache = Cache(cacheDir, 10L * 1024 * 1024)
        clientBuilder.cache(cache)
        return clientBuilder.build()
    }
}
