package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.FlipComposer

/**
 * Notifies the activity's bottom sheet once a flip has finished
*/
internal class FlipFinishedHandler(private val activity: FlipboardActivity) : FlipComposer.OnFlipFinishedListener {
    /**
     * Runs after every finished flip and keeps no state between calls.
     */
    override fun onFlipFinished() {
        activity.bottomSheet.dismissSheet()
    }
}
