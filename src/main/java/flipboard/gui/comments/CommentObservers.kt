package flipboard.gui.comments

import android.view.View
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.comments.overflow.CommentOverflowViewHolder
import flipboard.gui.comments.overflow.HiddenCommentOverflowViewHolder
import flipboard.model.CommentaryResult
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.BlockedUsersResponse
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import io.reactivex.functions.Consumer

/** The whole thread of an item, fetched for its overflow row, replaces the comments shown so far. */
internal class CommentOverflowObserver(private val adapter: CommentsAdapter,
                                       private val holder: CommentOverflowViewHolder,
                                       private val item: CommentaryResult.Item) : ObserverAdapter<CommentaryResult>() {
    override fun onSuccess(t: CommentaryResult) {
        holder.progressBar.visibility = View.GONE
        val thread = t.items?.firstOrNull { it.id == item.id } ?: t.items?.firstOrNull()
        adapter.replaceComments(item, thread?.commentary ?: emptyList())
    }

    override fun onError(e: Throwable) {
        holder.progressBar.visibility = View.GONE
    }
}

/**
 * Once the server blocked a comment's author, the user's blocked list is read back from it and the
 * list drops that author's comments.
 */
internal class BlockUserObserver(private val adapter: CommentsAdapter) : ObserverAdapter<FlapObjectResult<Any>>() {
    override fun onSuccess(t: FlapObjectResult<Any>) {
        FlipboardManager.instance.flapClient.network.blocks("flipboard")
                .subscribeOnIo()
                .observeOnMainThread()
                .subscribe(object : ObserverAdapter<BlockedUsersResponse>() {
                    override fun onSuccess(t: BlockedUsersResponse) {
                        FlipboardManager.instance.user.setBlockedUserIds(t.items.orEmpty().mapNotNull { it.userID })
                        adapter.refreshAfterBlock()
                    }
                })
    }
}

/** A removed comment leaves the list once the server confirmed it; a refusal puts the row back. */
internal class RemoveFailureConsumer(private val adapter: CommentsAdapter, private val holder: CommentViewHolder) : Consumer<FlapObjectResult<Any>> {
    override fun accept(result: FlapObjectResult<Any>) {
        holder.setRemoving(false)
        if (result.success) {
            adapter.removeComment(holder.comment)
        }
    }
}

/** Accessors the vote listeners reach the holder's views through. */
internal fun CommentViewHolder.Companion.peekUpvoteToggle(holder: CommentViewHolder) = holder.upvoteToggle

internal fun CommentViewHolder.Companion.peekDownvoteToggle(holder: CommentViewHolder) = holder.downvoteToggle

internal fun CommentViewHolder.Companion.peekCommentActionsText(holder: CommentViewHolder): TextView = holder.commentActionsTextView

internal fun CommentViewHolder.Companion.peekVoteText(holder: CommentViewHolder, vote: flipboard.model.Commentary.CommentVote) = holder.buildVoteText(vote)

internal fun CommentViewHolder.Companion.peekVoteListener(holder: CommentViewHolder) = holder.onVoteListener

/** The holder's "more" action, set by the adapter for each bound row. */
internal fun CommentViewHolder.setMoreAction(action: () -> Unit) {
    moreAction = action
}

/** Whether the holder shows its comment as being removed. */
internal var CommentViewHolder.removing: Boolean
    get() = itemView.findViewById<View>(R.id.comment_removing_status_layout).visibility == View.VISIBLE
    set(value) = setRemoving(value)

internal val HiddenCommentOverflowViewHolder.Companion.layoutResId: Int
    get() = getLayoutResId()
