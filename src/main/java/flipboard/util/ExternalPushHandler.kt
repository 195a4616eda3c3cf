package flipboard.util

import android.content.Context
import com.adjust.sdk.Adjust

/**
 * Push for the attribution SDK (Adjust): it gets the app's push token, and its own silent messages
 * (uninstall detection, marked by `adjust_purpose`) are not the app's notifications.
 */
object ExternalPushHandler {

    fun onNewToken(context: Context, token: String?) {
        if (token != null) {
            Adjust.setPushToken(token, context)
        }
    }

    /** True when the message was the SDK's, and so handled here. */
    fun handleMessage(context: Context, data: Map<String, String>): Boolean = data.containsKey("adjust_purpose")
}
