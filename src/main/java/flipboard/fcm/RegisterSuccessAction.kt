/*
 * Runs when token registration completes: it sets the persisted fcmRegisteredWithFlap flag, which
 * stops further registerWithFlap requests, and logs the success.
 */
package flipboard.fcm

import android.util.Log
import flipboard.util.FlipLogger
import io.reactivex.functions.Action

internal object RegisterSuccessAction : Action {
    override fun run() {
        FcmRegistrar.fcmRegisteredWithFlap = true
        val log = FcmRegistrar.log
        if (log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Successfully registered with flap")
        }
    }
}
