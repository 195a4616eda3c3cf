/*
 * Click handler for a similar-story row. It opens the item through handleLayoutItemClick with the
 * "layout" source, but only when the item converts to a valid item. It logs the click with the row
 * position in every case, even when nothing opens.
 */
package flipboard.gui.section

import android.support.v7.widget.RecyclerView
import android.view.View
import app.usage.UsageEventTracker
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.util.getActivity

internal class SimilarStoryClickListener(private val adapter: SimilarStoryAdapter, private val item: FeedItem, private val holder: RecyclerView.ViewHolder, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val feedItem = item.toValidItem()

        feedItem?.let {
            // The holder must be a SimilarStoryViewHolder; any other holder type makes this cast
            // throw a ClassCastException.
            val storyHolder = holder as SimilarStoryAdapter.SimilarStoryViewHolder
            val activity = storyHolder.contentView.getActivity()

            handleLayoutItemClick(it, adapter.getSection(), 0, activity, false, storyHolder.contentView, "layout")
        }

        UsageEventTracker.logItemClick(adapter.getSection(), item, position)
    }
}
