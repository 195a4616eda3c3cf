package flipboard.service

import io.reactivex.functions.Function
import okhttp3.Call
import okhttp3.Response

/**
 * Runs the request; the caller reads (and closes) the answer.
 */
internal object FetchWithCacheResultMapper : Function<Call, Response> {
    override fun apply(call: Call): Response = call.execute()
}
