/*
 * Toggles a topic row's selection on click. It keeps the view's selected flag and the activity
 * model's selected topics in step, then refreshes the continue button.
 */
package flipboard.activities

import android.view.View

internal class TopicRowClickListener(private val holder: TopicPickerActivity.TopicRowViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        val info = holder.topic
        // Rows with no bound topic ignore clicks.
        if (info != null) {
            if (holder.selectionView.isSelected) {
                // Deselect row
                holder.selectionView.isSelected = false
                // Deselecting removes the id from both collections, whatever mode the topic was
                // selected in.
                holder.activity.getModel5().selectedTopics.remove(info.remoteid)
                holder.activity.getModel5().searchSelectedTopicIds.remove(info.remoteid)
            } else {
                // Select row
                holder.selectionView.isSelected = true
                // selectedTopics is keyed by remoteid, so selecting the same topic again keeps a
                // single entry.
                holder.activity.getModel5().selectedTopics[info.remoteid] = info
                // Ids are also recorded in searchSelectedTopicIds only when the picker is showing
                // search results.
                if (holder.activity.getModeOf() == TopicPickerActivity.Companion.Mode.SEARCH_RESULTS) {
                    holder.activity.getModel5().searchSelectedTopicIds.add(info.remoteid)
                }
            }
            holder.activity.refreshContinueButton()
        }
    }
}
