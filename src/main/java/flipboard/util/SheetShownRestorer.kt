/*
 * Undoes the sheet's visual effects when the sheet is dismissed, and removes itself so that it
 * runs once.
 */
package flipboard.util

import android.graphics.Color
import android.view.View
import app.ui.ActivityUtils
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity

/**
 * Restores the content view and the faded views, then unregisters itself
*/
class SheetShownRestorer(private val activity: FlipboardActivity, private val previousView: View, private val views: List<View>) : com.flipboard.bottomsheet.OnSheetDismissedListener {
    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
        // Identity comparison: the transition runs only when the content view has been replaced by
        // a different object.
        if (activity.contentView2 !== previousView) {
            ActivityUtils.animateTransition(previousView, activity.contentView2, true)
        }
        for (view in views) {
            // Hardware layers are dropped and the views are made fully opaque again, which
            // reverses the fading done while the sheet was open.
            view.setLayerType(View.LAYER_TYPE_NONE, null)
            view.alpha = 1.0f
        }
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetLayout.removeOnSheetDismissedListener(this)
    }
}
