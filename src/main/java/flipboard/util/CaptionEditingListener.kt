package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.CaptionEditor

internal class CaptionEditingListener(private val activity: FlipboardActivity) : CaptionEditor.OnBeganEditingCaptionListener {
    override fun onBeganEditingCaption() {
        // The bottom sheet is hidden as soon as caption editing begins.
        activity.bottomSheet.hide()
    }
}
