/*
 * Wraps another request body and compresses its bytes with a Deflater as they are written, keeping
 * the delegate's content type.
 */
package flipboard.service

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.DeflaterSink
import okio.Okio
import java.io.IOException
import java.util.zip.Deflater

class GzipRequestBody(private val delegate: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        return -1
        // We don't know the compressed length in advance!
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Closing the buffered deflater sink finishes the compressed stream, and it also closes
        // the sink passed in.
        Okio.buffer(DeflaterSink(sink, Deflater())).use { deflaterSink ->
            delegate.writeTo(deflaterSink)
        }
    }
}
