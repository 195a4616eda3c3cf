package flipboard.activities

import flipboard.gui.ShareFlipView

/**
 * Passes the finished flip on to the share bottom sheet.
 */
internal class ShareFlipFinishedListener(private val shareActivity: ShareActivity) : ShareFlipView.OnFlipFinishedListener {

    override fun onFlipFinished() {
        // Runs once the flip finishes and hands control to the bottom sheet's a().
        shareActivity.bottomSheet.a()
    }
}
