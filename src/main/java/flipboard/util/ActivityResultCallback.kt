/*
 * Forwards only the result intent to the wrapped function, dropping the request and result codes.
 */
package flipboard.util

import android.content.Intent
import flipboard.activities.FlipboardActivity

internal class ActivityResultCallback(private val callback: (Intent?) -> Unit): FlipboardActivity.ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        callback(intent)
    }
}
