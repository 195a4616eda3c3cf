/*
 * Executes a Retrofit call synchronously on the calling thread. Any IOException has its stack
 * trace printed and is rethrown wrapped in an unchecked RuntimeException.
 */
package flipboard.service

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

object ResponseBodyExecutor : Function<Call<ResponseBody>, Response<ResponseBody>> {
    override fun apply(responseBodyCall: Call<ResponseBody>): Response<ResponseBody> {
        try {
            return responseBodyCall.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }

    }
}
