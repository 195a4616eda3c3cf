/*
 * Derives an OkHttp client from the network manager's client, adding the cache-control network
 * interceptor, the request URL interceptor and DownloadCache's HTTP cache.
 */
package flipboard.util

import flipboard.service.FlipboardManager
import okhttp3.OkHttpClient

internal object HttpClientFactory : Function0<OkHttpClient> {

    override fun invoke(): OkHttpClient {
        val builder = FlipboardManager.instance.networkManager2.getHttpClient().newBuilder()

        builder.networkInterceptors().add(CacheControlInterceptor())
        builder.addInterceptor(RequestUrlInterceptor.INSTANCE)
        builder.cache(DownloadCache.httpCache)

        return builder.build()
    }
}
