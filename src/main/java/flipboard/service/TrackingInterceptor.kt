/*
 * Records each request's URL in the crash info, then passes the request on unchanged.
 */
package flipboard.service

import okhttp3.Interceptor
import okhttp3.Response

internal object TrackingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        FlipboardManager.instance.crashInfo.trackNetworkUrl(request.url().toString())
        return chain.proceed(request)
    }
}
