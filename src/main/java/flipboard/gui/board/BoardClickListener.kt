/*
 * Passes a clicked board view's tag, as a TopicInfo, to the list's onBoardClick callback, if one
 * is set.
 */
package flipboard.gui.board

import android.view.View
import flipboard.model.TopicInfo

internal class BoardClickListener(private val holder: BoardsRecyclerView.BoardViewHolder) : View.OnClickListener {
    override fun onClick(clickedView: View?) {
        holder.boardsRecyclerView.onBoardClick?.invoke(clickedView!!.tag as TopicInfo)
    }
}
