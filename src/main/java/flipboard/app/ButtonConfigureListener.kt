/*
 * Receives the Button SDK's configuration result and reports any error to crash reporting,
 * ignoring success.
 */
package flipboard.app

import com.usebutton.sdk.Button
import flipboard.util.CrashReporter

internal object ButtonConfigureListener : Button.OnConfigureListener {
    override fun onComplete(e: Throwable?) {
        if (e != null) {
            CrashReporter.reportWithDefault(e)
        }
    }
}
