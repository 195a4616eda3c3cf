/*
 * Turns any stream error into a toast: the generic flip error while the network manager reports a
 * connection, and the offline message otherwise. The throwable's own details are never shown.
 */
package flipboard.util

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

internal class ErrorToastConsumer<T>(private val activity: FlipboardActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val errorTextId = if (FlipboardManager.instance.networkManager2.isConnected())
            R.string.flip_error_generic
        else
            R.string.flip_error_offline
        activity.toaster.show(activity.getString(errorTextId))
    }
}
