/*
 * Handles a back tap during topic search: it empties the search text, leaves search mode and
 * clears the picker, then moves focus to the content and hides the keyboard.
 */
package flipboard.gui.board

import android.app.Activity
import android.view.View
import app.ui.ActivityUtils

internal class NavBackClickListener(private val owner: TopicCustomizeController) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.searchBar.setText("")
        owner.setSearchMode(false)
        owner.topicPicker.clearPicker()

        owner.contentView.requestFocus()
        ActivityUtils.hideKeyboard(owner.flipboardActivity as Activity)
    }
}
