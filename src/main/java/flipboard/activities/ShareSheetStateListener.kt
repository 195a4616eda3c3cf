/*
 * Hides the soft keyboard whenever the share sheet is in any state other than expanded, and stops
 * listening once the sheet is hidden.
 */
package flipboard.activities

import app.ui.ActivityUtils
import com.flipboard.bottomsheet.BottomSheetLayout

class ShareSheetStateListener internal constructor(private val shareActivity: ShareActivity) : BottomSheetLayout.OnSheetStateChangeListener {
    override fun onSheetStateChanged(state: BottomSheetLayout.State) {
        if (state != BottomSheetLayout.State.EXPANDED) {
            ActivityUtils.hideSoftKeyboard(shareActivity)
        }

        if (state == BottomSheetLayout.State.HIDDEN) {
            // Because it removes itself here, a sheet that is shown again needs a new listener.
            shareActivity.bottomSheet.removeOnSheetStateChangeListener(this)
        }
    }
}
