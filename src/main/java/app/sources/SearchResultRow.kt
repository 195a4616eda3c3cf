package app.sources

import android.view.View

/** A tap on the search field of the sources board opens the board's search. */
internal class SearchResultRow(private val board: SourcesBoard) : View.OnClickListener {
    override fun onClick(view: View) {
        board.showSearch(board)
    }
}
