package flipboard.service

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks the issue tracker's REST API for JSON answers.
 */
internal class JiraRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
