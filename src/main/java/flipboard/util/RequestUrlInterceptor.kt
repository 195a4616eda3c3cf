/*
 * OkHttp application interceptor that passes each request on as a new request built from the
 * original, with the URL set from the original URL's string form.
 */
package flipboard.util

import okhttp3.Interceptor
import okhttp3.Response

internal class RequestUrlInterceptor : Interceptor {
    companion object {
        @JvmField
        val INSTANCE = RequestUrlInterceptor()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestWithUserAgent = request
                .url()
                .toString()
                .let { url ->
                    request
                            .newBuilder()
                            .url(url)
                            .build()
                }

        return chain.proceed(requestWithUserAgent)
    }
}
