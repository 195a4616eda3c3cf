package flipboard.util

import android.util.Log
import com.google.android.gms.ads.a_2
import flipboard.service.AdManager2

/**
 * Only logs the error code; nothing else reacts.
 */
class DfpPreTagAdListener : a_2() {

    override fun a(errorCode: Int) {
        val log = AdManager2.log
        if (log.isEnabled) {
            // The tag is Logger.tag alone for MAIN, else "tag: name".
            Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "DFP pre-tagging receive error ($errorCode)")
        }
    }
}
