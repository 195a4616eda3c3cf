/*
 * Logs a failed token registration; fcmRegisteredWithFlap stays false, so later calls retry.
 */
package flipboard.fcm

import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

internal object RegisterErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) = FlipLogger.MAIN.d("registerNotification failed: %s", it)
}
