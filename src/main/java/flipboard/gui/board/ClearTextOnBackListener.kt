/*
 * Handles back presses for a BoardCreator: outside the default list it clears the search text and
 * consumes the press, otherwise returns false.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity

internal class ClearTextOnBackListener(private val owner: BoardCreator) : FlipboardActivity.OnBackPressedListener {
    override fun handleBackPressed(): Boolean {
        return if (owner.isDefaultList) {
            false
        } else {
            owner.searchInput.text = null
            true
        }
    }
}
