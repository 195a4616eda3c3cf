/*
 * Dismissal listener that finishes the share activity with no closing animation and then
 * unregisters itself, so it acts only once.
 */
package flipboard.activities

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener as j_2

class ShareSheetShownListener internal constructor(private val parent: ShareSheetShowRunnable) : j_2 {
    override fun onDismissed(view: BottomSheetLayout) {
        parent.shareActivity.finish()
        // A zero transition right after finish suppresses the exit animation.
        parent.shareActivity.overridePendingTransition(0, 0)
        view.removeOnSheetDismissedListener(this)
    }
}
