/*
 * Passes each request through the OkHttp chain, and for entries that count as Flipboard API
 * requests records url, timing, job id, method, status and decoded JSON body, then hands the entry
 * to RequestLogger. The caller still gets the original response, and failures while building the
 * entry only change what is logged.
 */
package flipboard.io

import app.json.GsonHelper
import flipboard.model.RequestLogEntry
import flipboard.service.FlipboardManager
import flipboard.util.FlipLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream

/**
 * Writes Flipboard API requests and their responses to the request log.
 */
@Suppress("ThrowsCount")
internal object RequestLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        var exception: IOException? = null
        val request = chain.request()
        val entry = RequestLogEntry()
        entry.url = request.url().toString()
        entry.startTimeUTC = System.currentTimeMillis()
        try {
            response = chain.proceed(request)
            // After a redirect the final request can differ from the original one, so the logged
            // url follows the final one.
            response?.request()?.url()?.toString()?.let { entry.url = it }
        } catch (e: IOException) {
            exception = e
        }
        // Requests that are not API requests, or that failed with an IOException, are not logged;
        // the exception is rethrown or the response returned as is.
        if (!entry.isFlipboardApiRequest || response == null) return if (exception != null) throw exception else response!!
        try {
            entry.flJobId = FlipboardManager.instance.networkManager2.getJobId(response)
            entry.httpMethod = request.method()
            if (exception != null) {
                entry.response = hashMapOf<String, Any?>(Pair("exception", exception))
            } else {
                entry.statusCode = response.code()
                // peekBody copies the whole body into a separate buffer, so the caller can still
                // read the real response body.
                val bodyStream = response.peekBody(Int.MAX_VALUE.toLong())
                entry.responseSizeBytes = bodyStream.contentLength()
                var inputStream: InputStream? = bodyStream.byteStream()
                val encodings = response.header("Content-Encoding")
                // Only a gzip or a deflate value is decoded; any other encoding leaves the bytes
                // as they are.
                if (encodings != null) {
                    if (encodings.equals("gzip", ignoreCase = true)) {
                        inputStream = GZIPInputStream(inputStream)
                    } else if (encodings.equals("deflate", ignoreCase = true)) {
                        inputStream = InflaterInputStream(inputStream)
                    }
                }
                // Responses whose url contains updateFeed are read with readLinesAs and kept as a
                // list under the "streamed" key.
                if (entry.url.contains("updateFeed")) {
                    // updateFeed responses are streamed, so read them entry by entry
                    val streamReader = GsonHelper.readLinesAs(inputStream, MutableMap::class.java)
                    try {
                        val streamed = mutableListOf<Any?>()
                        streamReader.forEach {
                            streamed.add(it)
                        }
                        entry.response = hashMapOf<String, Any?>(Pair("streamed", streamed as Any?))
                    } catch (e: OutOfMemoryError) {
                        FlipLogger.MAIN.error("Out of memory parsing network request response for debugging, %s", e)
                        e.printStackTrace()
                        entry.response = hashMapOf<String, Any?>(Pair("client-side error", "out of memory while parsing for this log entry"))
                    } finally {
                        streamReader.close()
                    }
                } else {
                    entry.response = GsonHelper.fromJsonStreamType(inputStream, MutableMap::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FlipLogger.MAIN.debug("Request was: " + entry.url)
            entry.response = hashMapOf<String, Any?>(Pair("client-side error", e.message))
        }
        entry.finished = true
        RequestLogger.writeEntry(entry)
        if (exception != null) throw exception
        return response
    }
}
