/*
 * An open bottom sheet gets the back press first, which dismisses it and consumes the press;
 * otherwise the bottom navigation presenter's result decides.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity

internal class CarouselBackPressListener(private val activity: HomeCarouselActivity) : FlipboardActivity.OnBackPressedListener {
    override fun handleBackPressed(): Boolean {
        return if (activity.bottomSheetLayout.isSheetShowing()) {
            activity.bottomSheetLayout.dismissSheet()
            true
        } else {
            activity.bottomNavUiPresenter.onBackPressed()
        }
    }
}
