/*
 * Click handler that clears the picker's pending-changes flag before telling it to finish picking.
 */
package flipboard.activities

import android.view.View

class TopicPickerClickListener(private val picker: TopicPickerActivity) : View.OnClickListener {

    @Override
    override fun onClick(v: View) {
        picker.hasPendingChanges = false
        picker.finishPicking()
    }
}
