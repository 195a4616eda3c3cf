/*
 * Adds the user id and the app's version name as query parameters to every request, then proceeds
 * with the rewritten request.
 */
package flipboard.service

import okhttp3.Interceptor
import okhttp3.Response

internal object UserParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url()
        // addQueryParameter appends rather than replaces, so a URL that already has user_id or ver
        // ends up with two values.
        val httpUrlBuilder = url.newBuilder()
        httpUrlBuilder.addQueryParameter("user_id", FlipboardManager.instance.user.userId)
        httpUrlBuilder.addQueryParameter("ver", FlipboardManager.instance.getDeviceInfo().getVersionName())
        val httpUrl = httpUrlBuilder.build()
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.url(httpUrl)
        return chain.proceed(requestBuilder.build())
    }
}
