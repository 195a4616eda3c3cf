/*
 * Zero-argument callback that makes the activity's continue container visible.
 */
package flipboard.activities

import android.view.View

internal class TopicPickerShowAction(private val activity: TopicPickerActivity) : () -> Unit {
    override fun invoke() {
        activity.getContinueContainerOf().setVisibility(View.VISIBLE)
    }
}
