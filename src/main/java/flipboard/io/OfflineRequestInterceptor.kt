/*
 * Sits first in the client's chain and can answer a request locally without sending it. The
 * tracked request count is read before the checks. When the manager's background flag and the
 * pause callback both hold, the count is logged.
 */
package flipboard.io

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.Protocol

class OfflineRequestInterceptor(private val networkManager: NetworkManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestCount = networkManager.requestCounter.get()
        val request = chain.request()

        if (networkManager.run { isBackgroundAllowed && disableNetworkingWhenPaused() }) {
            networkManager.log("Background request count is $requestCount (${request.url()})")
            if (networkManager.run{ isBackgroundAllowed && requestCount<= 0 }) {
                // This local 503 carries the original request and a text body, and chain.proceed
                // is never called.
                return Response.Builder()
                        .code(503)
                        .protocol(Protocol.HTTP_2)
                        .message("Our network is paused")
                        .body(ResponseBody.create(null, "Our network is paused"))
                        .request(chain.request())
                        .build()
            }
        }

        return chain.proceed(request)
    }

}
