/*
 * Lazy initializer for AppBottomSheetDialog: when invoked, it finds the dialog's design-library
 * bottom-sheet view and returns the BottomSheetBehavior attached to that view.
 */
package flipboard.gui

import android.support.design.widget.BottomSheetBehavior
import android.view.View

internal class BottomSheetBehaviorInitializer(private val sheet: AppBottomSheetDialog) : Function0<BottomSheetBehavior<View>> {
    override fun invoke(): BottomSheetBehavior<View> {
        val view = sheet.findViewById<View>(android.support.design.R.id.design_bottom_sheet)
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(view)
        return behavior
    }

}
