package flipboard.util

import android.graphics.drawable.Drawable
import android.view.View
import app.ui.ActivityUtils
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity

/**
 * Hides the keyboard unless the sheet is expanded, and restores the background once the sheet is hidden
*/
class BottomSheetStateListener(private val activity: FlipboardActivity, private val backgroundView: View, private val originalBackground: Drawable?) : BottomSheetLayout.OnSheetStateChangeListener {
    /**
     * The keyboard hides in every state except EXPANDED. On HIDDEN the listener also removes
     * itself and restores the original background, which may be null.
     */
    override fun onSheetStateChanged(state: BottomSheetLayout.State) {
        if (state != BottomSheetLayout.State.EXPANDED) {
            ActivityUtils.hideKeyboard(activity)
        }
        if (state == BottomSheetLayout.State.HIDDEN) {
            activity.bottomSheet.removeOnSheetStateChangeListener(this)
            backgroundView.background = originalBackground
        }
    }
}
