/*
 * Routes a tap on a board in the board picker. If the board is a CustomBoardInfo and the user's
 * topic locale matches, the search input gets focus and the soft keyboard opens so a custom board
 * name can be typed; nothing is passed on. Otherwise the keyboard is hidden using the content
 * view's window token and the board goes to onBoardSelected. If that callback is null, the tap
 * only hides the keyboard.
 */
package flipboard.gui.board

import android.content.Context
import android.view.inputmethod.InputMethodManager
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager

internal class BoardClickHandler(private val boardsFragment: BoardCreator,
                                 private val onBoardSelected: ((TopicInfo) -> Unit)?) : (TopicInfo) -> Unit {
    override fun invoke(board: TopicInfo) {
        val imm = boardsFragment.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (board is BoardsRecyclerView.CustomBoardInfo && FlipboardManager
                        .instance.isTopicLocaleMatch) {
            boardsFragment.searchInput.requestFocus()
            imm.showSoftInput(boardsFragment.searchInput, 0)
        } else {
            imm.hideSoftInputFromWindow(boardsFragment.contentView.windowToken, 0) // hide keyboard
            onBoardSelected?.invoke(board)
        }
    }
}
