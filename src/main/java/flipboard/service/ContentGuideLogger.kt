/*
 * Inspects each remote file response as it passes through a stream and logs only its URL and
 * status code, leaving the body untouched.
 */
package flipboard.service

import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Logs each remote file answer.
 */
internal object ContentGuideLogger : Consumer<Response<ResponseBody>> {
    private val log = FlipLogger.getLogger("remotefiles")

    override fun accept(response: Response<ResponseBody>) {
        // The URL comes from the raw OkHttp request, so it is the address actually requested,
        // query parameters included.
        log.info("remote file %s: %s", response.raw().request().url(), response.code())
    }
}
