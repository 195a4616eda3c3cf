/*
 * Forwards reads from a response source, adding each read's byte count (nothing for the -1 end
 * marker) to a total reported as a fraction of content length to the owner's updater.
 */
package flipboard.util

import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.IOException

class ProgressResponseBody(private val owner: MovieDecoder, private val body: ResponseBody, source: Source) : ForwardingSource(source) {

	private var bytesRead = 0L

	@Throws(IOException::class)
	override fun read(sink: Buffer, byteCount: Long): Long {
		val ret = super.read(sink, byteCount)
		bytesRead += if (ret == -1L) 0 else ret
		// Reports bytesRead divided by the content length; e.g. 512 over 2048 gives 0.25.
		owner.updater?.setProgress(bytesRead.toFloat() / body.contentLength())
		return ret
	}
}
