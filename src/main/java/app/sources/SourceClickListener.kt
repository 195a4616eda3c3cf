/*
 * Toggles the clicked row's selection and its check mark, then reports the full selected list to
 * the board. Clicks on a row with no bound item are ignored.
 */
package app.sources

import android.view.View

internal class SourceClickListener(
    private val holder: SourcesBoard.SourceHolder,
    private val board: SourcesBoard
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.source?.apply {
            selected = !selected
            holder.checkMarkView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            board.sourcesUpdated(board.sources.filter(SourceItem::selected))
        }
    }
}
