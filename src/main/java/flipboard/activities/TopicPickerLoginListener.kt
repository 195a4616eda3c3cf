/*
 * On click, logs an exit event from the topic picker and starts the account login flow, with a
 * LoginResultHandler bound to this listener.
 */
package flipboard.activities

import android.view.View

class TopicPickerLoginListener(private val topicPickerActivity: TopicPickerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        TopicPickerActivity.logExitEvent(topicPickerActivity, true)
        AccountLoginActivity.startLoginFlow(topicPickerActivity, true, true, topicPickerActivity.navFrom,
                24242, false, LoginResultHandler(this))
    }
}
