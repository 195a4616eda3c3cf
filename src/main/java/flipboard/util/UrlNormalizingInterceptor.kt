/*
 * Rebuilds each request with its URL set from that URL's own string form, then passes it down the
 * chain.
 */
package flipboard.util

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal object UrlNormalizingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val r = chain.request()
        val url = r.url().toString()
        val builder = r.newBuilder()
        builder.url(url)
        return chain.proceed(builder.build())
    }
}
