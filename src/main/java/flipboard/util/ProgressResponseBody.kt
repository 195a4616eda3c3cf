package flipboard.util

import g.U
import h.C
import h.g_2
import h.m
import java.io.IOException

class ProgressResponseBody(private val owner: MovieDecoder, private val body: U, source: C) : m(source) {

	private var bytesRead = 0L

	@Throws(IOException::class)
	override fun b(sink: g_2, byteCount: Long): Long {
		val ret = super.b(sink, byteCount)
		// End of stream (-1) adds nothing, so bytesRead stays the running total.
		bytesRead += if (ret == -1L) 0 else ret
		// Reports bytesRead divided by body.o(); e.g. 512 over 2048 gives 0.25.
		owner.updater?.onProgress(bytesRead.toFloat() / body.o())
		return ret
	}
}
