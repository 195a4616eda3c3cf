package flipboard.toolbox

import java.io.Closeable
import java.io.IOException

object IoUtil {
    /** Closes [closeable], ignoring a null one and any error from closing. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // nothing to do: the resource is released as far as it can be
        }
    }
}
