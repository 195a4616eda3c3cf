/*
 * Clears the topic picker's search when clicked: the search bar is emptied and hidden, the adapter
 * goes back to its main list, and focus and the keyboard are taken off the search bar.
 */
package flipboard.activities

import android.support.v7.widget.RecyclerView
import android.view.View
import app.ui.ActivityUtils

internal class ClearSearchListener(
    private val activity: TopicPickerActivity,
    private val adapter: TopicPickerActivity.TopicPickerAdapter,
    private val recyclerView: RecyclerView
) : View.OnClickListener
{
    override
    fun onClick(v: View)
    {
        TopicPickerActivity.searchBarOf(activity).setText("")

        TopicPickerActivity.setSearchVisible(activity, false)

        adapter.showMainList()

        recyclerView.j(0)

        activity.contentView2.requestFocus()

        ActivityUtils.hideKeyboard(activity)
    }
}
