package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Action

/**
 * Hides the "editing magazine" progress once the edit is done, either way.
 */
internal class UpdateCompleteAction(private val activity: FlipboardActivity) : Action {
    override fun run() {
        activity.dismissProgressDialog()
    }
}
