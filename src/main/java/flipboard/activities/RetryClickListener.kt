/*
 * On click, reloads the topic list with the parent consumer's activity and adapter, passing true.
 */
package flipboard.activities

import android.view.View

internal class RetryClickListener(private val parent: TopicLoadErrorConsumer<*>) : View.OnClickListener
{
    override
    fun onClick(v: View)
    {
        TopicPickerActivity.refreshList(parent.activity, parent.adapter, true)
    }
}
