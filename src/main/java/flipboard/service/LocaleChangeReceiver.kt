/*
 * Broadcast receiver that logs each locale change notification it gets and resets the manager's
 * session; the intent's contents are not read.
 */
package flipboard.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LocaleChangeReceiver internal constructor(private val manager: FlipboardManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        manager.logger.info("Received locale changed notification in FlipboardManager")
        manager.resetSession()
    }
}
