/*
 * Rejects a response unless it carries at least one of two server headers. A missing header is
 * taken to mean a network login page answered instead of the server, and an IllegalStateException
 * is thrown for it.
 */
package flipboard.service

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

object ResponseHeaderValidator : Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        // check for headers that show this isn't a login page
        val responseHeaders: Set<String> = response.headers().names()
        var containsFlipHeaders = responseHeaders.contains("X-Flipboard-Server") || responseHeaders.contains("x-amz-meta-flipboard")
        if (!containsFlipHeaders) {
            throw IllegalStateException("Response does not have Flipboard headers, must have been captured by a login screen on the network")
        }
    }
}
