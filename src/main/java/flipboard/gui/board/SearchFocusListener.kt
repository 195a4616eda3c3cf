package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Callback for handling when the search field gains focus.
 *
 * Marks the controller as edited, updates the bottom sheet and clears the picker.
 */
internal class SearchFocusListener(private val owner: TopicCustomizeController, private val bottomSheet: BottomSheetLayout) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus does nothing; gaining it marks an edit and clears the picker even when the
        // field already holds text.
        if (hasFocus) {
            owner.setEdited(true)
            bottomSheet.b()
            owner.searchBar.clearPicker()
        }
    }
}
