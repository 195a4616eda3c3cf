/*
 * Expands the share bottom sheet as soon as the user starts editing the flip caption.
 */
package flipboard.activities

import flipboard.gui.FlipComposer as ShareFlipView

internal class ShareCaptionListener(private val shareActivity: ShareActivity) : ShareFlipView.OnBeganEditingCaptionListener {
    override fun onBeganEditingCaption() {
        shareActivity.bottomSheet.expandSheet()
    }
}
