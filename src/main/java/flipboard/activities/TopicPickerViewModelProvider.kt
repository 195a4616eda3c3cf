/*
 * Callback that requests TopicPickerActivity.TopicPickerViewModel for the stored fragment through
 * B.a on every call.
 */
package flipboard.activities

import android.arch.lifecycle.B
import android.arch.lifecycle.z
import android.support.v4.app.p

class TopicPickerViewModelProvider(private val fragment: p) : () -> z {
    override fun invoke(): z {
        return B.a(fragment).a(TopicPickerActivity.TopicPickerViewModel::class.java)
    }
}
