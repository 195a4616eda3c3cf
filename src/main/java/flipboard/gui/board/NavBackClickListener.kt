package flipboard.gui.board

import android.app.Activity
import android.view.View
import app.ui.ActivityUtils

/**
 * Leaves search mode: clears the search text, shows the board's topics again and hides the
 * keyboard.
 */
internal class NavBackClickListener(private val owner: TopicCustomizeController) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.searchBar.setText("")
        owner.setSearchMode(false)
        owner.topicPicker.clearPicker()
        owner.contentView.requestFocus()
        ActivityUtils.hideKeyboard(owner.flipboardActivity as Activity)
    }
}
