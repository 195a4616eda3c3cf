/*
 * Logs a failed token unregistration through the MAIN logger; no retry is made.
 */
package flipboard.fcm

import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

internal object UnregisterErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) = FlipLogger.MAIN.d("unregisterNotification failed: %s", it)
}
