/*
 * Any broadcast it receives refreshes the current user's token through the shared
 * FlipboardManager, whatever the intent contains.
 */
package flipboard.briefing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import flipboard.service.FlipboardManager

class BriefingRefreshTokenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        FlipboardManager.instance.refreshToken(FlipboardManager.instance.user, null)
    }
}
