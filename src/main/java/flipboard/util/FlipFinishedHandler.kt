package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.FlipView

/**
 * Notifies the activity's bottom sheet once a flip has finished
*/
internal class FlipFinishedHandler(private val activity: FlipboardActivity) : FlipView.OnFlipFinishedListener {
    /**
     * Runs after every finished flip and keeps no state between calls.
     */
    override fun onFlipFinished() {
        activity.bottomSheet.a()
    }
}
