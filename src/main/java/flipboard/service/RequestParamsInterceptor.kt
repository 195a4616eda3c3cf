/*
 * For each request, passes fixed and provider-supplied name/value pairs to b on the object from
 * chain.w().g().i(). isFlipboardInstalled, ver and user_id_type are always passed; user_id and
 * app_version only when NetworkConfig has a provider returning non-null. Its a() result is set as
 * url on chain.w().f(), whose a() goes to chain.proceed.
 */
package flipboard.service

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class RequestParamsInterceptor : Interceptor {
    companion object {
        val instance = RequestParamsInterceptor()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestUrl = chain.w().g().i()

        requestUrl.b("isFlipboardInstalled", true.toString())

        // The providers are read on every request, so a change to NetworkConfig applies to the
        // requests that follow.
        val userIdProvider = NetworkConfig.userIdProvider
        if (userIdProvider != null) {
            val userId = userIdProvider.invoke()

            if (userId != null) {
                requestUrl.b("user_id", userId)
            }
        }

        requestUrl.b("ver", "0.73")

        val appVersionProvider = NetworkConfig.appVersionProvider
        if (appVersionProvider != null) {
            val appVersion = appVersionProvider.invoke()

            if (appVersion != null) {
                requestUrl.b("app_version", appVersion)
            }
        }

        requestUrl.b("user_id_type", "flipboard_briefing_access_token")

        val result = requestUrl.a()

        val updatedRequest = chain.w().f()
        updatedRequest.url(result)

        return chain.proceed(updatedRequest.a())
    }
}
