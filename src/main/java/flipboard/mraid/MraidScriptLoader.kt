package flipboard.mraid

import android.content.Context
import okio.Okio
import java.io.IOException
import java.nio.charset.Charset

/**
 * A static utility class for reading the JavaScript that is injected into the HTML.
 */
internal object MraidScriptLoader {
    /**
     * Filled on first use and kept for the life of the process.
     */
    private var SCRIPT: String? = null

    /**
     * Synchronized, so concurrent first calls read the asset only once.
     */
    @Synchronized
    fun getScript(context: Context): String? {
        if (SCRIPT == null) {
            SCRIPT = try {
                Okio.buffer(Okio.source(context.assets.open("mraid.js"))).use { mraidSource ->
                    mraidSource.readString(Charset.forName("UTF-8"))
                }
            } catch (exception: IOException) {
                // On failure the empty string is cached, so the asset is not read again.
                exception.printStackTrace()
                ""
            }
        }
        return SCRIPT
    }
}
