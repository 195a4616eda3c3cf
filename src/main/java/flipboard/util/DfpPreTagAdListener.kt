package flipboard.util

import android.util.Log
import com.google.android.gms.ads.AdListener
import flipboard.service.AdManager2

/**
 * Only logs the error code; nothing else reacts.
 */
class DfpPreTagAdListener : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        val log = AdManager2.log
        if (log.isEnabled) {
            // The tag is FlipLogger.tag alone for MAIN, else "tag: name".
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP pre-tagging receive error ($errorCode)")
        }
    }
}
