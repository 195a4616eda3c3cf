package flipboard.activities

import flipboard.gui.FlipComposer as ShareFlipView

/**
 * Shows the flip view's sheet in the bottom sheet and finishes the activity once the sheet is dismissed.
 */
internal class ShareSheetShowRunnable(
        val shareActivity: ShareActivity,
        private val flipView: ShareFlipView) : Runnable {

    override fun run() {
        shareActivity.bottomSheet.setPeekSheetTranslation(0f)
        // Registered before the sheet view is passed in, so the listener is already attached when
        // showing starts.
        shareActivity.bottomSheet.addOnSheetDismissedListener(ShareSheetShownListener(this))
        shareActivity.bottomSheet.showWithSheetView(flipView.view)
    }
}
