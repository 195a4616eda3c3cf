/*
 * Hides the keyboard when the board list starts moving, and tracks the last scroll state for that
 * check.
 */
package flipboard.gui.board

import android.support.v7.widget.RecyclerView
import app.ui.ActivityUtils

internal class BoardScrollListener(private val boardsFragment: BoardCreator) : RecyclerView.OnScrollListener() {

    private var lastScrollState = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // close keyboard when user starts dragging recycler view
        if (lastScrollState == 0 && newState != 0) {
            ActivityUtils.hideKeyboard(boardsFragment.activity)
        }
        lastScrollState = newState
    }
}
