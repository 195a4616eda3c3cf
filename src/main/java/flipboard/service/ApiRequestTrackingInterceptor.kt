/*
 * OkHttp interceptor that reports each API request URL to the app's URL tracker; other URLs skip
 * tracking.
 */
package flipboard.service

import flipboard.model.RequestLogEntry
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class ApiRequestTrackingInterceptor(private val owner: NetworkServiceProvider) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val url = request.url().toString()
        if (RequestLogEntry.isFlipboardApiRequest(url)) {
            val manager = owner.app.getUrlTracker()
            manager.trackNetworkUrl(url)
        }

        // Proceeds with the original request, so tracking does not alter what is sent.
        return chain.proceed(request)
    }
}
