package flipboard.activities

import flipboard.gui.FlipComposer as ShareFlipView

/**
 * Passes the finished flip on to the share bottom sheet.
 */
internal class ShareFlipFinishedListener(private val shareActivity: ShareActivity) : ShareFlipView.OnFlipFinishedListener {

    override fun onFlipFinished() {
        // Runs once the flip finishes; the sheet's dismissal then finishes the activity.
        shareActivity.bottomSheet.dismissSheet()
    }
}
