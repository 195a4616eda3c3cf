package flipboard.util

import android.graphics.drawable.Drawable
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity

/**
 * Once the sheet is hidden, optionally restores the original background of the activity's content
 * view and stops listening for sheet state changes.
 */
class RestoreBackgroundOnSheetHide internal constructor(
        private val clearBackground: Boolean,
        private val activity: FlipboardActivity,
        private val originalBackground: Drawable?) : BottomSheetLayout.OnSheetStateChangeListener {

    override fun onSheetStateChanged(state: BottomSheetLayout.State) {
        // Every other state leaves the background and the listener as they are.
        if (state == BottomSheetLayout.State.HIDDEN) {
            if (clearBackground) {
                // originalBackground may be null, in which case the view is left without a
                // background.
                activity.contentView.background = originalBackground
            }

            activity.bottomSheetLayout.removeOnSheetStateChangeListener(this)
        }
    }
}
