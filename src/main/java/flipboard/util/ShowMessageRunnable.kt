/*
 * Shows a short toast through the activity's toaster. When a content view exists, the toast is
 * placed at top center, a sixth of that view's height down.
 */
package flipboard.util

import android.view.Gravity
import android.widget.Toast
import flipboard.activities.FlipboardActivity

internal class ShowMessageRunnable(private val activity: FlipboardActivity, private val message: String) : Runnable {

    override fun run() {
        activity.toaster.apply {
            show(Toast.LENGTH_SHORT, message)
            activity.contentView2?.let {
                setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, it.height / 6)
            } }
    }
}
