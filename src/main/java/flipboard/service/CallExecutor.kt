package flipboard.service

import io.reactivex.functions.Function
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * Executes a call and returns its response, wrapping I/O errors in a RuntimeException.
 */
object CallExecutor : Function<Call, Response> {
    override fun apply(call: Call): Response {
        try {
            return call.execute()
        } catch (exception: IOException) {
            exception.printStackTrace()
            // The IOException becomes the cause of an unchecked RuntimeException, after its stack
            // trace is printed.
            throw RuntimeException(exception)
        }
    }
}
