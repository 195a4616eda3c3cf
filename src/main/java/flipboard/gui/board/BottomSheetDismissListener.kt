/*
 * Runs when the topic sheet closes: it calls the dismiss callback, hides the keyboard, logs a
 * usage event unless edited is set, and then unregisters itself.
 */
package flipboard.gui.board

import android.app.Activity
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import app.ui.ActivityUtils

/**
 * bottom sheet on dismiss listener.
 *
 */
class BottomSheetDismissListener internal constructor(private val owner: TopicCustomizeController, private  val onDismiss: () -> Unit) : OnSheetDismissedListener {
    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
        onDismiss()
        ActivityUtils.hideSoftKeyboard(owner.flipboardActivity as Activity)
        if (!owner.edited) {
            owner.sendUsageEvent()
        }
        // Removing itself keeps a later dismissal of the same layout from running this again.
        bottomSheetLayout.removeOnSheetDismissedListener(this)
    }
}
