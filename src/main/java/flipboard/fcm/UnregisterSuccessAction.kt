/*
 * Logs, when the fcm logger is enabled, that the server unregistered the device for the given
 * account; no registration state changes.
 */
package flipboard.fcm

import android.util.Log
import flipboard.service.Account2
import flipboard.util.FlipLogger
import io.reactivex.functions.Action

internal class UnregisterSuccessAction(private val user: Account2) : Action {
    override fun run() {
        val log = FcmRegistrar.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Device unregistered on server: $user")
        }
    }
}
