package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.FlipComposer

internal class CaptionEditingListener(private val activity: FlipboardActivity) : FlipComposer.OnBeganEditingCaptionListener {
    override fun onBeganEditingCaption() {
        // The bottom sheet is expanded as soon as caption editing begins, making room for the
        // keyboard.
        activity.bottomSheet.expandSheet()
    }
}
