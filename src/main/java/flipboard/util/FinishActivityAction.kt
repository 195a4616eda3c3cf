/*
 * Completion action that marks the activity's result RESULT_OK before finishing it, so the result
 * is already set when the caller receives it.
 */
package flipboard.util

import android.app.Activity
import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Action

internal class FinishActivityAction(private val activity: FlipboardActivity) : Action {
    override fun run() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
