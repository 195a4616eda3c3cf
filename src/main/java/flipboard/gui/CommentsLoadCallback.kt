/*
 * Handles loaded comment items for a CommentsView, hiding the loading indicator on both success
 * and error. The first result builds a CommentsAdapter from the view's section, feed item, compose
 * state and query, and stores it on the view. Later results go into that same adapter through
 * updateItems. An error leaves the list untouched.
 */
package flipboard.gui

import android.view.View
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.gui.comments.CommentsAdapter
import flipboard.model.CommentaryResult

class CommentsLoadCallback(private val view: CommentsView, private val query: String?) : ObserverAdapter<List<CommentaryResult.Item>>() {
    override fun onError(e: Throwable) {
        view.loadingIndicator.visibility = View.GONE
    }

    override fun onNext(items: List<CommentaryResult.Item>) {
        view.loadingIndicator.visibility = View.GONE
        if (view.commentsAdapter == null) {
            val context = view.context
            val section = view.section
            val feedItem = view.feedItem
            val composeState = view.composeState
            val adapter = CommentsAdapter(
                    view, context, section, feedItem, items, composeState, query)
            view.commentsAdapter = adapter
        } else {
            view.commentsAdapter?.updateItems(view.feedItem, items, query)
        }
        // Assigned on both paths, so the list always shows the view's stored adapter.
        view.commentaryRecyclerView.adapter = view.commentsAdapter
    }

}
