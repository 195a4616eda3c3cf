/*
 * Bottom-sheet dialog whose sheet can be swiped away only when its dismissable flag allows it. The
 * sheet behavior is looked up on first access through BottomSheetBehaviorInitializer and reused
 * afterwards.
 */
package flipboard.gui

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import flipboard.app.R

class AppBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetTheme) {
    private val bottomSheetBehaviorLazy = lazy(BottomSheetBehaviorInitializer(this))
    /**
     * Starts as true. Only setDismissable changes it, and setCancelable reads it.
     */
    private var cancelable = true

    fun setDismissable(dismissable: Boolean) {
        this.cancelable = dismissable
        getBottomSheetBehavior().setHideable(dismissable)
    }

    fun getBottomSheetBehavior(): BottomSheetBehavior<View> = bottomSheetBehaviorLazy.value

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        // The sheet follows the dismissable flag, not the cancelable argument
        getBottomSheetBehavior().setHideable(this.cancelable)
    }
}
